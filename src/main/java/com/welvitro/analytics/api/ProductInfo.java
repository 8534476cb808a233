package com.welvitro.analytics.api;

import java.util.Collections;
import java.util.Map;

/**
 * What the analytics events tell about the running product.
 */
public interface ProductInfo {
    String getName();

    String getVersion();

    String getLicenseId();

    String getLicenseType();

    boolean isLicenseExpired();

    default Map<String, LicenseDetails> getLicensePerTool() {
        return Collections.emptyMap();
    }
}
