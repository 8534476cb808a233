/*
 * Decides whether a trial license file may be installed for its module. Only trial licenses are
 * checked, and only when the SkipUserInteraction property is not "true". If the module's license
 * manager already holds a valid professional license, the user is told so, the source file is
 * deleted and the method returns without error. Otherwise every related module that is installed
 * must still allow trial activation, or an InvalidLicenseException carrying support links is
 * thrown. A single instance is created lazily and reached through getInstance.
 */
package com.welvitro.ready.license.validation;

import com.eviware.soapui.impl.support.HttpUtils;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.license.LicenseBootstrap;
import com.welvitro.ready.license.LicenseType;
import com.welvitro.ready.license.ModuleLicenseInfo;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.support.preferences.LicenseUserPreferences;

import java.io.File;

public class TrialLicenseValidator implements LicenseValidator {

    /**
     * Installation type that marks a module as not installed; isTrialActivationAllowed skips
     * modules that report it.
     */
    public static final int NOT_INSTALLED = -1;

    private static final MessageSupport messages = new MessageSupport(TrialLicenseValidator.class);
    private static final String SUPPORT_LABEL = "SmartBear Support";
    private static final String SUPPORT_URL = "https://support.welvitro.com";

    private static TrialLicenseValidator instance;

    private TrialLicenseValidator() {
    }

    /**
     * The instance is created on the first call and reused by every later call.
     */
    public static TrialLicenseValidator getInstance() {
        if (instance == null) {
            instance = new TrialLicenseValidator();
        }
        return instance;
    }

    @Override
    public void validateLicense(File sourceFile, ModuleLicenseInfo info) throws InvalidLicenseException {
        // Boolean.valueOf accepts "true" in any letter case, and any other text, including the
        // "false" default, yields false.
        boolean skipUserInteraction = Boolean.valueOf(info.getProperty("SkipUserInteraction", "false"));
        if (info.getType().equals(LicenseType.TRIAL) && !skipUserInteraction) {
            LicensedModule licensedModule = info.getLicensedModule();

            boolean valid;
            // An existing professional license takes priority: the trial checks below never run,
            // and returning without an exception means the caller gets no error.
            if (isProfessionalLicenseValid(LicenseBootstrap.getLicenseService().getLicenseManager(licensedModule))) {
                UISupport.showInfoMessage(String.format(messages.get("TrialLicenseValidator.ValidLicenseExist"),
                        licensedModule.getModernName()));
                sourceFile.delete();
                return;
            }

            // Selects which modules must still permit a trial. SoapUING and SoapUIPro each check
            // both of those modules plus ReadyAPIBundle. LoadUI and ServiceV each check themselves
            // plus ReadyAPIBundle. Any other module checks only itself.
            switch (licensedModule) {
                case SoapUING:
                case SoapUIPro:
                    valid = isTrialActivationAllowed(LicensedModule.SoapUING, LicensedModule.SoapUIPro, LicensedModule.ReadyAPIBundle);
                    break;
                case LoadUI:
                    valid = isTrialActivationAllowed(licensedModule, LicensedModule.ReadyAPIBundle);
                    break;
                case ServiceV:
                    valid = isTrialActivationAllowed(licensedModule, LicensedModule.ReadyAPIBundle);
                    break;
                default:
                    valid = isTrialActivationAllowed(licensedModule);
            }

            if (!valid) {
                String message = String.format(messages.get("TrialLicenseValidator.InvalidLicense"),
                        licensedModule.getModernName(), HttpUtils.prepareLink(SUPPORT_LABEL, SUPPORT_URL), LicenseUtil.getTrialSupportLink(licensedModule));
                throw new InvalidLicenseException(message);
            }
        }
    }

    /**
     * Stops at the first module that is installed and has no trial activation available, and
     * returns false for it. With no arguments, or when every module is uninstalled, it returns
     * true. For example, if SoapUIPro is installed with its trial used up, a SoapUING trial is
     * refused.
     */
    private boolean isTrialActivationAllowed(LicensedModule... modules) {
        LicenseUserPreferences userPreferences = new LicenseUserPreferences();

        for (LicensedModule module : modules) {
            if (NOT_INSTALLED != userPreferences.getInstallationType(module.name()) && !LicenseUtil.isTrialActivationAvailable(module)) {
                return false;
            }
        }
        return true;
    }

    private boolean isProfessionalLicenseValid(LicenseManagerService service) {
        // Short-circuit evaluation means getLicenseInfo is consulted only once the license is
        // reported valid.
        return service.isLicenseValid() && service.getLicenseInfo().isProfessional();
    }
}
