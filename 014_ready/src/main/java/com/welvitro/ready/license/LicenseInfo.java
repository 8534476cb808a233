package com.welvitro.ready.license;

import com.welvitro.ready.license.loadui.LoadUILicenseInfo;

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
}
