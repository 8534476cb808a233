package com.welvitro.analytics.impl;

import com.welvitro.analytics.api.ProductInfo;

/**
 * Product information with nothing filled in; subclasses override what they know.
 */
public class EmptyProductInfo implements ProductInfo {
    @Override
    public String getName() {
        return "";
    }

    @Override
    public String getVersion() {
        return "";
    }

    @Override
    public String getLicenseId() {
        return "";
    }

    @Override
    public String getLicenseType() {
        return "";
    }

    @Override
    public boolean isLicenseExpired() {
        return false;
    }
}
