/* Stand-in for the commercial licensing library (not served by any registry): it never grants a licence. */
package com.jp.protection.pub;

public class LicenseAdapter implements LicenseHostListener {
    public void licenseAvailable(LicenseReader source, String licenseLocation) {
    }

    public void licenseNotLocked(LicenseHost source, License license, String reason) {
    }

    public void licenseOk(LicenseHost source, License license) {
    }

    public void licenseLockRevoked(LicenseHost source, License license, String reason) {
    }

    public void licenseExpired(LicenseHost source, License license) {
    }

    public void licenseLockExpired(LicenseHost source, License license, String reason) {
    }
}
