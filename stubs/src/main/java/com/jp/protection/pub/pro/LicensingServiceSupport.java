/* Stand-in for the commercial licensing library (not served by any registry): it never grants a licence. */
package com.jp.protection.pub.pro;

import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.lserver.LicensingService;
import com.jp.protection.pub.pro.lserver.LicensingServiceProvider;

/** Floating checkout is refused: no licence is ever obtained. */
public class LicensingServiceSupport {
    private String licensingServerAddress;
    private ObtainLicenseResult obtainLicenseResult;

    public void setLicensingServerAddress(String licensingServerAddress) {
        this.licensingServerAddress = licensingServerAddress;
    }

    public LicensingServiceProvider createLicensingServiceProvider(String address) {
        return new LicensingServiceProvider();
    }

    public LicensingService createLicensingService(LicensingServiceProvider provider) throws Exception {
        return provider.createLicensingService(null);
    }

    public boolean obtainLicense(LicensingService licensingService, ProductInfo productInfo) {
        obtainLicenseResult = new ObtainLicenseResult(2, "No license is allocated on " + licensingServerAddress + ".");
        return false;
    }

    public byte[] getObtainedLicenseBytes() {
        return null;
    }

    public ObtainLicenseResult getObtainLicenseResult() {
        return obtainLicenseResult;
    }

    public static class ObtainLicenseResult {
        private final int result;
        private final String message;

        public ObtainLicenseResult(int result, String message) {
            this.result = result;
            this.message = message;
        }

        public int getResult() {
            return result;
        }

        public String getMessage() {
            return message;
        }
    }
}
