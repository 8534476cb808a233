/*
 * Gates method calls on license availability. invoke reads the RequiresLicense annotation from the
 * intercepted method, and canProceed decides whether the call runs or null is returned instead. A
 * license counts when some listed module has a valid license and, unless the required type is ANY,
 * that module's license info reports the same type. When no module qualifies, the annotation's
 * flags can show an error message and offer a prompt to enter a license, after which the check
 * runs once more. RequiresLicenseImpl builds the same settings in code so canProceed can be called
 * without a real annotation.
 */
package com.welvitro.ready.license;

import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.license.action.EnterMissingLicenseAction;
import com.welvitro.ready.license.annotation.RequiresLicense;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;

import java.lang.annotation.Annotation;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * This is an AOPAlliance {@link MethodInterceptor} for the {@link RequiresLicense} annotation.
 */
public class LicenseAnnotationMethodInterceptor implements MethodInterceptor {
	private static final MessageSupport messages = MessageSupport.getMessages(LicenseAnnotationMethodInterceptor.class);

	private final LicenseService licenseService;

	public LicenseAnnotationMethodInterceptor() {
		// The license service is fetched once at construction and reused for every later check by
		// this interceptor.
		this.licenseService = LicenseBootstrap.getLicenseService();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.aopalliance.intercept.MethodInterceptor#invoke(org.aopalliance.
	 * intercept. MethodInvocation)
	 */
	public Object invoke(MethodInvocation invocation) throws Throwable {

		// The annotation is read from the invoked method itself, so its settings decide every step
		// below.
		RequiresLicense requiresLicense = invocation.getMethod().getAnnotation(RequiresLicense.class);

		boolean canProceed = canProceed(requiresLicense);

		// When the check fails the target method never runs and the caller receives null instead
		// of its result.
		return canProceed ? invocation.proceed() : null;
	}

	public boolean canProceed(RequiresLicense requiresLicense) {
		boolean canProceed = hasValidLicense(requiresLicense);

		if (!canProceed) {
			// The message and the prompt are independent: both, either or neither may happen
			// depending on the two flags.
			if (requiresLicense.showMessageIfValidLicenseMissing()) {
				UISupport.showErrorMessage(messages.get("LicenseAnnotationMethodInterceptor.LicenseInformation.NoRequiredLicense"));
			}

			if (requiresLicense.promptForValidLicense()) {
				// The license is checked again only when the enter-license action reports true;
				// otherwise the result stays false.
				if (EnterMissingLicenseAction.perform()) {
					canProceed = hasValidLicense(requiresLicense);
				}
			}
		}

		return canProceed;
	}

    /**
     * Returns true at the first module that has a valid license and a matching type; an empty
     * module array gives false.
     */
    private boolean hasValidLicense(RequiresLicense requiresLicense) {
        boolean hasLicense = false;

        for (LicensedModule module : requiresLicense.validModules()) {
            if (isValidLicenseAvailableForModule(module) && matchesLicenseType(requiresLicense.licenseType(), module)) {
                hasLicense = true;
                break;
            }
        }
        return hasLicense;
    }

    private boolean matchesLicenseType(LicenseType licenseType, LicensedModule module) {
        // ANY matches without consulting the module's license manager; for any other type, missing
        // license info counts as no match.
        if (LicenseType.ANY.equals(licenseType)) {
            return true;
        } else {
            LicenseManagerService performanceLicenseManager = licenseService.getLicenseManager(module);
            ModuleLicenseInfo modulePerfLicenseInfo = performanceLicenseManager.getLicenseInfo();
            if (modulePerfLicenseInfo != null && modulePerfLicenseInfo.getType().equals(licenseType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Protected so a subclass can change how validity for one module is decided.
     */
    protected boolean isValidLicenseAvailableForModule(LicensedModule module) {
		LicenseManagerService licenseManager = licenseService.getLicenseManager(module);
		return licenseManager.isLicenseValid();
	}

	public static class RequiresLicenseImpl implements RequiresLicense {
		/**
		 * Defaults: only SoapUIPro, any license type, and both flags false, so a failed check
		 * neither shows a message nor prompts.
		 */
		private LicensedModule[] validModules = { LicensedModule.SoapUIPro };
		private LicenseType licenseType = LicenseType.ANY;
		private boolean showMessageIfValidLicenseMissing;
		private boolean promptForValidLicense;

		/**
		 * Each setter returns this so settings can be chained; the array is stored as passed.
		 */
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

		@Override
		public Class<? extends Annotation> annotationType() {
			return RequiresLicense.class;
		}
	}
}
