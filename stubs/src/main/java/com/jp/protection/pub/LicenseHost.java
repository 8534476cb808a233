/* Stand-in for the commercial licensing library (not served by any registry): it never grants a licence. */
package com.jp.protection.pub;

public class LicenseHost {
    private final LicenseReader licenseReader;
    private LicenseHostIssueResolver issueResolver;

    public LicenseHost(LicenseReader licenseReader) {
        this.licenseReader = licenseReader;
    }

    public LicenseHostIssueResolver getIssueResolver() {
        return issueResolver;
    }

    public void setIssueResolver(LicenseHostIssueResolver issueResolver) {
        this.issueResolver = issueResolver;
    }

    public LicenseReader getLicenseReader() {
        return licenseReader;
    }

    public License getLicense() {
        return licenseReader.getLicense();
    }

    public void unlockLicense() {
    }
}
