/*
 * Base for workspace actions that install licenses. It holds the server URL, the injected
 * installation validators and the service factory. installLicensesFromFile validates a license
 * file, initializes each module that received a new license, and reports those that ended up valid
 * together with the reserve-license modules. The BackupLicense passed in is always handed the
 * final list through revert.
 */
package com.welvitro.ready.license.action;

import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.google.inject.Inject;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.BackupLicense;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.InstallationResult;
import com.welvitro.ready.license.util.LicenseFileUtil;
import com.welvitro.ready.license.validation.LicenseInstallationValidator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractLicenseUpdateAction extends AbstractSoapUIAction<Workspace> {

    /**
     * This is a mutable static, so the override applies to every subclass. The static block below
     * replaces it from a system property when the class loads.
     */
    public static String LICENSE_SERVER_URL = "https://activation.vendor.example/";

    private static final String LICENSE_SERVER_URL_PROPERTY = "licenseServerUrl";

    private Logger logger = LoggerFactory.getLogger(AbstractLicenseUpdateAction.class);

    protected Set<LicenseInstallationValidator> licenseInstallationValidators;

    protected LicenseManagerServiceFactory licenseManagerServiceFactory;

    static {
        String licenseUrlFromProps = System.getProperty(LICENSE_SERVER_URL_PROPERTY, null);
        // An unset or empty property keeps the default URL.
        if (StringUtils.hasContent(licenseUrlFromProps)) {
            LICENSE_SERVER_URL = licenseUrlFromProps;
        }
    }

    public AbstractLicenseUpdateAction(String name, String description) {
        super(name, description);
    }

    @Inject
    public void setLicenseInstallationValidators(Set<LicenseInstallationValidator> licenseInstallationValidators) {
        this.licenseInstallationValidators = licenseInstallationValidators;
    }

    protected String getLicenseServerUrl() {
        return LICENSE_SERVER_URL;
    }
    
    /**
     * Validation and file-level installation happen in LicenseFileUtil. Exceptions from that step
     * propagate, but the finally block still runs, with an empty list.
     */
    public InstallationResult installLicensesFromFile(BackupLicense backupLicense, File licenseFile, LicensedModule... requestedModules) throws IOException, InvalidLicenseException {
        List<LicensedModule> newlyInstalledModules = new ArrayList<LicensedModule>();
        try {
            InstallationResult installationResult = LicenseFileUtil.validateAndInstallLicensesFromFile(backupLicense, licenseFile, licenseInstallationValidators,
                    false, requestedModules);
            for (LicensedModule module : installationResult.getModulesWithNewLicenses()) {
                try {
                    LicenseManagerService serviceForModule = LicenseManagerServiceFactory.getInstance().getLicenseManagerServiceForModule(module);
                    // For each module these three steps run in order. The module is counted only
                    // if its license is valid afterwards.
                    serviceForModule.beforeInstallation(module);
                    serviceForModule.initLicenseSupport(false, true);
                    serviceForModule.saveVersionAndInstallationType();

                    if (serviceForModule.isLicenseValid()) {
                        newlyInstalledModules.add(module);
                    }
                } catch (IOException e) {
                    logger.error("Failed to install license for " + module, e);
                }
                catch (InvalidLicenseException e) {
                    if (StringUtils.hasContent(e.getMessage())) {
                        UISupport.showLicenseError(e.getMessage());
                    }
                    logger.error("Failed to install license for " + module, e);
                }
            }
            return new InstallationResult(newlyInstalledModules, installationResult.getModulesWithReserveLicense());
        } finally {
            // Receives only the modules that ended with a valid license, both after a normal
            // return and when an exception escapes.
            backupLicense.revert(newlyInstalledModules);
        }
    }

    @Inject
    public void setLicenseManagerServiceFactory(LicenseManagerServiceFactory licenseManagerServiceFactory) {
        this.licenseManagerServiceFactory = licenseManagerServiceFactory;
    }
}
