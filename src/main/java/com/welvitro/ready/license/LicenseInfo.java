package com.welvitro.ready.license;

import com.welvitro.ready.license.loadui.LoadUILicenseInfo;

import java.util.Map;

/**
 * Combines the module and LoadUI license views and adds the activation key.
 */
public interface LicenseInfo extends ModuleLicenseInfo, LoadUILicenseInfo {

    /**
     * Return the activation key for this license
     *
     * @return The activation key for this license
     */
    String getActivationKey();

    String getProtectionLicenseType();

    String getProductVersion();

    Map<String, Object> getAttributes();
}
