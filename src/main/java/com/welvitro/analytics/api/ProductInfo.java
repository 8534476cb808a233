package com.welvitro.analytics.api;

/**
 * What the analytics events tell about the running product.
 */
public interface ProductInfo {
    String getName();

    String getVersion();

    String getLicenseId();

    String getLicenseType();

    boolean isLicenseExpired();
}
