/* Stand-in for the commercial licensing library (not served by any registry): it never grants a licence. */
package com.jp.protection.pub.pro.integration;

import com.jp.protection.pub.LicenseHost;
import com.jp.protection.pub.LicenseHostIssueResolver;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;

import dev.entities.Customer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HeadlessLicenseHostIssueResolver implements LicenseHostIssueResolver {
    private final ProductInfo productInfo;
    private final Customer customer;
    private String licensingFacadeProviderName;
    private String login;
    private String password;

    public HeadlessLicenseHostIssueResolver(ProductInfo productInfo, Customer customer) {
        this.productInfo = productInfo;
        this.customer = customer;
    }

    public void setLicensingFacadeProviderName(String licensingFacadeProviderName) {
        this.licensingFacadeProviderName = licensingFacadeProviderName;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public Map<String, String> getArguments() {
        Map<String, String> arguments = new HashMap<>();
        arguments.put("provider", licensingFacadeProviderName);
        return arguments;
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    /** No licence is read, so there are no bytes to send. */
    public byte[] getLicenseBytes(LicenseHost licenseHost) {
        return new byte[0];
    }

    /** Saved only when the reader can read the bytes, which it never can. */
    public boolean saveLicense(LicenseReader licenseReader, byte[] licenseBytes) {
        if (licenseBytes == null) {
            return false;
        }
        try {
            licenseReader.readLicense(new ByteArrayInputStream(licenseBytes), "");
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
