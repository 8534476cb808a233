package com.welvitro.ready.license.protection;

import com.jp.protection.pub.LicenseAdapter;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.launch.ProtectionLauncherConfig;
import com.welvitro.ready.license.LicenseState;
import com.welvitro.ready.license.exception.InvalidLicenseException;

import java.awt.Component;

/**
 * The protection launcher of one module, as SoapuiProtectionSupport drives it.
 */
public interface ProtectionLauncherAdapter {
    LicenseReader getLicenseReader();

    ProductInfo getProductInfo();

    boolean checkLicense(boolean forceLicenseRead);

    HeadlessProtectionLauncherAdapter.ReadyApiLicenseHostPro getLicenseHost();

    int deactivateLicense(Component owner) throws InvalidLicenseException;

    void replaceDefaultLicenseListener(LicenseAdapter licenseListener);

    ProtectionLauncherConfig getLauncherConfig();

    void init();

    void initLicenseListener(LicenseState licenseState);
}
