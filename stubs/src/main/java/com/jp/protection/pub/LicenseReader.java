/* Stand-in for the commercial licensing library (not served by any registry): it never grants a licence. */
package com.jp.protection.pub;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/** Finds no licence file and reads no key: the keys' decryption is not part of this stand-in. */
public class LicenseReader {
    private final File licenseFile = new File(System.getProperty("java.io.tmpdir"), "no-licence-" + UUID.randomUUID() + ".key");
    private LicenseReaderIssueResolver issueResolver;

    public void setDecryptKeyBytes(byte[] decryptKeyBytes) {
    }

    public void setSecurityAlgorithm(String securityAlgorithm) {
    }

    public void readLicense(InputStream inputStream, String location) throws IOException {
        throw new IOException("The licence key can't be read: the licensing library is a stand-in.");
    }

    public License getLicense() {
        return null;
    }

    /** A path where no file stands. */
    public File getLicenseFile() {
        return licenseFile;
    }

    public LicenseReaderIssueResolver getIssueResolver() {
        return issueResolver;
    }

    public void setIssueResolver(LicenseReaderIssueResolver issueResolver) {
        this.issueResolver = issueResolver;
    }
}
