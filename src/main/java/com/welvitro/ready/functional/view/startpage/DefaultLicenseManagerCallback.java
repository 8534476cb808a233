package com.welvitro.ready.functional.view.startpage;

import com.eviware.soapui.SoapUI;
import com.google.inject.Inject;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.ui.action.LicenseManagerAction;
import com.welvitro.ready.ui.ModuleLicenseMapper;

/**
 * The starter page's licence buttons: the state of the module's licence, and the licence manager
 * for everything that changes it.
 */
public class DefaultLicenseManagerCallback implements LicenseManagerCallback {
    private final ModuleLicenseMapper licenseMapper;
    private final LicenseManagerServiceFactory licenseManagerServiceFactory;

    @Inject
    public DefaultLicenseManagerCallback(ModuleLicenseMapper licenseMapper, LicenseManagerServiceFactory licenseManagerServiceFactory) {
        this.licenseMapper = licenseMapper;
        this.licenseManagerServiceFactory = licenseManagerServiceFactory;
    }

    public String getLicensedModuleInfoAsJson(String moduleID) {
        LicensedModule licensedModule = licenseMapper.getFirstLicensedModuleForReadyApiModule(moduleID);
        LicenseManagerService service = licensedModule == null ? null
                : licenseManagerServiceFactory.getLicenseManagerServiceForModule(licensedModule);
        return "{\"module\":\"" + moduleID + "\",\"licensed\":" + (service == null || service.isLicenseValid())
                + ",\"floating\":" + (service != null && service.isFloatingLicense()) + "}";
    }

    public void openLicenseManager(String moduleID) {
        LicenseManagerAction action = LicenseManagerAction.getInstance();
        if (action != null) {
            action.perform(SoapUI.getWorkspace(), moduleID);
        }
    }

    public void startTrial(String moduleID) {
        openLicenseManager(moduleID);
    }

    public void buyPro(String moduleID) {
        openLicenseManager(moduleID);
    }

    public void renewPro(String moduleID) {
        openLicenseManager(moduleID);
    }

    public void sendExpirationEmail(String moduleID) {
        openLicenseManager(moduleID);
    }
}
