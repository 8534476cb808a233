/*
 * Lists the license operations that other code reaches through LicenseManagerServiceFactory: the
 * backup and headless installer singletons, product and user info, registered validators,
 * per-module manager lookup with or without a provider, the configured modules, and the startup
 * license check.
 */
package com.welvitro.ready.license;

import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.analytics.api.UserIdentificationInformation;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.api.LicenseProvider;
import com.welvitro.ready.license.headless.HeadlessLicenseInstaller;
import com.welvitro.ready.license.protection.BackupLicense;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.validation.LicenseValidator;

import java.util.List;
import java.util.Set;

public interface LicenseService {

    BackupLicense getBackupLicense();

    HeadlessLicenseInstaller getHeadlessLicenseInstaller();

    ProductInfo getProductInfo();

    Set<LicenseValidator> getLicenseValidators();

    /**
     * In the factory, a module with no binding throws IllegalArgumentException.
     */
    LicenseManagerService getLicenseManager(LicensedModule licensedModule);

    LicenseManagerService getLicenseManager(LicensedModule licensedModule, LicenseProvider licenseProvider);

    List<LicensedModule> getLicensedModules();

    /**
     * In the factory, prompts for a license only outside command-line mode and only when no
     * configured module is valid.
     */
    void checkLicenses(String productName);

    boolean hasValidLicense();

    UserIdentificationInformation getUserIdentificationInformation();

    boolean isUblEnabled();
}
