/* Stand-in for the commercial licensing library (not served by any registry): it never grants a licence. */
package com.jp.protection.pub.pro.lserver;

import java.util.Map;

public class LicensingServiceProvider {
    public LicensingService createLicensingService(Map attributes) throws Exception {
        return createLicensingServiceImpl(attributes);
    }

    protected LicensingService createLicensingServiceImpl(Map attributes) {
        return new LicensingService() {
        };
    }

    public void release() {
    }
}
