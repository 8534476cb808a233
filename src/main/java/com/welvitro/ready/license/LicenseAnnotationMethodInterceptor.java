/*
 * Guards methods annotated with RequiresLicense by letting the call through only when at least one
 * listed module holds a valid license of the requested type. The interceptor reads the annotation
 * from the invoked method and checks each module through the statically held LicenseStateManager.
 * When the check fails, it can show an error message and open the missing-license dialog, then
 * checks once more. The license state lives in static fields, so setLicenseFacade must run before
 * any intercepted call. RequiresLicenseImpl builds the same settings in code, so callers can pass
 * them straight to canProceed.
 */
package com.welvitro.ready.license;

import com.welvitro.ready.license.protection.LicensedModule;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.license.annotation.RequiresLicense;
import com.welvitro.ready.license.slm.LicenseManagerService;
import com.welvitro.ready.license.slm.ModuleLicenseInfo;
import com.welvitro.ready.license.ui.action.EnterMissingLicenseAction;

import jakarta.inject.Inject;

import java.lang.annotation.Annotation;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * MethodInterceptor used for all operations that need a valid license
 */
public class LicenseAnnotationMethodInterceptor implements MethodInterceptor {
    private static final MessageSupport messages = MessageSupport.getMessages(LicenseAnnotationMethodInterceptor.class);
    /**
     * Shared by every interceptor instance and null until static injection runs, so a check made
     * before then fails with a NullPointerException.
     */
    private static LicenseStateManager licenseStateManager;
    protected static LicenseFacade licenseFacade;

    /**
     * Guice calls this during static injection; the state manager is taken from the facade, so
     * both fields come from one source.
     */
    @Inject
    static void setLicenseFacade(LicenseFacade newLicenseFacade) {
        licenseStateManager = newLicenseFacade.getLicenseStateManager();
        licenseFacade = newLicenseFacade;
    }

    @Override
    public Object invoke(MethodInvocation methodInvocation) throws Throwable {
        RequiresLicense annotation = methodInvocation.getMethod().getAnnotation(RequiresLicense.class);
        if (canProceed(annotation)) {
            return methodInvocation.proceed();
        }
        // A blocked call is skipped without an exception, and the caller receives null.
        return null;
    }

    /**
     * Returns true at once when a license exists. Otherwise the error message is shown first if
     * enabled, and then the prompt runs if enabled. For example, with the message on and the
     * prompt off, the user sees the error dialog and the result is false.
     */
    public boolean canProceed(RequiresLicense annotation) {
        boolean validLicenseExists = validLicenseExists(annotation);
        if (!validLicenseExists) {
            if (annotation.showMessageIfValidLicenseMissing()) {
                UISupport.showErrorMessage(messages.get("LicenseAnnotationMethodInterceptor.LicenseInformation.NoRequiredLicense"));
            }
            if (annotation.promptForValidLicense()) {
                // Validity is checked again after the dialog because a true result from perform
                // does not by itself show that the entered license covers these modules and this
                // type.
                if (EnterMissingLicenseAction.perform() && validLicenseExists(annotation)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Stops at the first module that is both valid and of the required type; an empty validModules
     * array yields false.
     */
    private boolean validLicenseExists(RequiresLicense annotation) {
        LicensedModule[] licensedModules = annotation.validModules();
        boolean validLicenseExists = false;
        for (LicensedModule licensedModule : licensedModules) {
            if (isValidLicenseAvailableForModule(licensedModule)) {
                if (isRequiredLicenseType(annotation.licenseType(), licensedModule)) {
                    validLicenseExists = true;
                    break;
                }
            }
        }
        return validLicenseExists;
    }

    private boolean isRequiredLicenseType(LicenseType licenseType, LicensedModule licensedModule) {
        // ANY skips the type lookup, so only the validity check in validLicenseExists decides.
        if (LicenseType.ANY.equals(licenseType)) {
            return true;
        }
        LicenseManagerService licenseManagerService = licenseStateManager.getForModule(licensedModule);
        if (licenseManagerService == null) {
            return false;
        }
        ModuleLicenseInfo licenseInfo = licenseManagerService.getLicenseInfo();
        // A manager without license info counts as a type mismatch.
        if (licenseInfo != null && licenseInfo.getType().equals(licenseType)) {
            return true;
        }
        return false;
    }

    /**
     * A module with no registered manager is treated as unlicensed; the method is protected, so
     * subclasses can replace this check.
     */
    protected boolean isValidLicenseAvailableForModule(LicensedModule licensedModule) {
        LicenseManagerService licenseManagerService = licenseStateManager.getForModule(licensedModule);
        if (licenseManagerService != null && licenseManagerService.isLicenseValid()) {
            return true;
        }
        return false;
    }

    /**
     * Defaults are the SoapUIPro module alone, type ANY, and no message or prompt; each setter
     * returns this so calls can be chained.
     */
    public static class RequiresLicenseImpl implements RequiresLicense {
        private LicensedModule[] validModules = new LicensedModule[]{LicensedModule.SoapUIPro};
        private LicenseType licenseType = LicenseType.ANY;
        private boolean showMessageIfValidLicenseMissing;
        private boolean promptForValidLicense;

        public RequiresLicenseImpl setValidModules(LicensedModule[] validModules) {
            this.validModules = validModules;
            return this;
        }

        public RequiresLicenseImpl setLicenseType(LicenseType licenseType) {
            this.licenseType = licenseType;
            return this;
        }

        public RequiresLicenseImpl setShowMessageIfValidLicenseMissing(boolean showMessageIfValidLicenseMissing) {
            this.showMessageIfValidLicenseMissing = showMessageIfValidLicenseMissing;
            return this;
        }

        public RequiresLicenseImpl setPromptForValidLicense(boolean promptForValidLicense) {
            this.promptForValidLicense = promptForValidLicense;
            return this;
        }

        @Override
        public LicensedModule[] validModules() {
            return validModules;
        }

        @Override
        public LicenseType licenseType() {
            return licenseType;
        }

        @Override
        public boolean showMessageIfValidLicenseMissing() {
            return showMessageIfValidLicenseMissing;
        }

        @Override
        public boolean promptForValidLicense() {
            return promptForValidLicense;
        }

        /**
         * Reports RequiresLicense so that code calling annotationType treats this object like the
         * real annotation.
         */
        @Override
        public Class<? extends Annotation> annotationType() {
            return RequiresLicense.class;
        }
    }
}
