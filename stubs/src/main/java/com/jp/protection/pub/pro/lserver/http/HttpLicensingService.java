/* Stand-in for the commercial licensing library (not served by any registry): it never grants a licence. */
package com.jp.protection.pub.pro.lserver.http;

import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicensingService;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;

import java.util.Map;

/** Refuses every floating checkout. */
public class HttpLicensingService implements LicensingService {
    private final String address;

    public HttpLicensingService(String address) {
        this.address = address;
    }

    public void createLicensingService(Map attributes) throws Exception {
    }

    public LicensingServiceResult.LicenseResult getLicense(LicenseData.Request request, Map attributes) {
        return null;
    }
}
