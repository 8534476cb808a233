/* Stand-in for the commercial licensing library (not served by any registry): it never grants a licence. */
package com.jp.protection.pub.pro.integration;

public class LicensingFacadeResult {
    private final int result;
    private final byte[] licenseBytes;
    private final String message;

    public LicensingFacadeResult(int result, byte[] licenseBytes, String message) {
        this.result = result;
        this.licenseBytes = licenseBytes;
        this.message = message;
    }

    /** 1 is success. */
    public int getResult() {
        return result;
    }

    public byte[] getLicenseBytes() {
        return licenseBytes;
    }

    public String getMessage() {
        return message;
    }
}
