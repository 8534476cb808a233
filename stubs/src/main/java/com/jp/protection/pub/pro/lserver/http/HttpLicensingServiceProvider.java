/* Stand-in for the commercial licensing library (not served by any registry): it never grants a licence. */
package com.jp.protection.pub.pro.lserver.http;

import com.jp.protection.pub.pro.lserver.LicensingService;
import com.jp.protection.pub.pro.lserver.LicensingServiceProvider;

import java.util.HashMap;
import java.util.Map;

public class HttpLicensingServiceProvider extends LicensingServiceProvider {
    protected HttpLicensingService fHttpLicensingService;
    protected String fAddress;
    protected Map fAttributes = new HashMap();

    protected LicensingService createLicensingServiceImpl(Map attributes) {
        return new HttpLicensingService(fAddress);
    }
}
