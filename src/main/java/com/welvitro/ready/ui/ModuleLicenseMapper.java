package com.welvitro.ready.ui;

import com.google.inject.Singleton;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.protection.LicensedModule;

/**
 * Maps each module of the main window to the licence that unlocks it. Modules without a licence of
 * their own (the starter page, the APIs) are always usable.
 */
@Singleton
public class ModuleLicenseMapper {

    public LicensedModule getFirstLicensedModuleForReadyApiModule(String moduleId) {
        if (ModuleType.SOAPUI_NG.getId().equals(moduleId)) {
            return LicensedModule.SoapUIPro;
        }
        if (ModuleType.LOADUI_NG.getId().equals(moduleId)) {
            return LicensedModule.LoadUI;
        }
        if (ModuleType.SECURE.getId().equals(moduleId)) {
            return LicensedModule.Secure;
        }
        if (ModuleType.SERVICE_V.getId().equals(moduleId)) {
            return LicensedModule.ServiceV;
        }
        return null;
    }

    public ModuleLicenseState getLicenseStateForModule(String moduleId) {
        LicensedModule licensedModule = getFirstLicensedModuleForReadyApiModule(moduleId);
        if (licensedModule == null || LicenseManagerServiceFactory.getInstance()
                .getLicenseManagerServiceForModule(licensedModule).isLicenseValid()) {
            return ModuleLicenseState.LICENSED;
        }
        return ModuleLicenseState.NOT_LICENSED;
    }
}
