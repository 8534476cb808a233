/*
 * Guards methods that carry RequiresLicense. invoke reads the annotation from the called method
 * and lets the call proceed only when some module in validModules has a valid license whose type
 * matches licenseType. Otherwise it can show an error message and can prompt for a license,
 * rechecking before it runs the method. Every license lookup goes through the
 * LicenseManagerServiceFactory, so setLicenseServiceFactory must run before invoke.
 */
package com.welvitro.ready.license;

import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.google.inject.Inject;
import com.welvitro.ready.license.action.EnterMissingLicenseAction;
import com.welvitro.ready.license.annotation.RequiresLicense;
import com.welvitro.ready.license.protection.LicensedModule;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public class LicenseAnnotationMethodInterceptor implements MethodInterceptor {

	private final static MessageSupport messages = MessageSupport.getMessages(LicenseAnnotationMethodInterceptor.class);
	private LicenseManagerServiceFactory licenseManagerServiceFactory;

	@Inject
	public void setLicenseServiceFactory(LicenseManagerServiceFactory licenseManagerServiceFactory) {
		this.licenseManagerServiceFactory = licenseManagerServiceFactory;
	}


	
	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		RequiresLicense requiresLicenseAnnotation = invocation.getMethod().getAnnotation(RequiresLicense.class);

		if (hasValidLicense(requiresLicenseAnnotation )) {
			return invocation.proceed();
		} else {
			if (requiresLicenseAnnotation.showMessageIfValidLicenseMissing()) {
				UISupport.showErrorMessage( messages.get("LicenseAnnotationMethodInterceptor.LicenseInformation.NoRequiredLicense") );
			}

			// If the prompt yields a valid license the method runs and its result is returned.
			if (requiresLicenseAnnotation.promptForValidLicense()) {
				if( EnterMissingLicenseAction.perform() && hasValidLicense(requiresLicenseAnnotation) )
					return invocation.proceed();
			}
		}

		// This is reached when the check fails and no prompt produced a matching license, so the
		// intercepted method never runs.
		return null;
	}


	/**
	 * The loop stops at the first module that is both valid and of the required type. An empty
	 * validModules array yields false.
	 */
	private boolean hasValidLicense(RequiresLicense requiresLicenseAnnotation  ) {
		boolean hasLicense = false;	
		for( LicensedModule licensedModule : requiresLicenseAnnotation.validModules() ) {
			if( isValidLicenseAvailableForModule( licensedModule )
					&& hasLicenseOfType(requiresLicenseAnnotation.licenseType(), licensedModule)) {
				hasLicense = true;
				break;
			}
		}

		return hasLicense;
	}
	
	private boolean hasLicenseOfType( LicenseType licenseType,  LicensedModule licensedModule ) {
		boolean hasLicenseOfType = true;
		// ANY skips the type lookup, so only validity counts. Any other type must equal the
		// module's LicenseInfo type exactly.
		if( !LicenseType.ANY.equals( licenseType ) ) {
		    hasLicenseOfType = licenseManagerServiceFactory.getLicenseManagerServiceForModule( licensedModule )
			.getLicenseInfo().getType().equals( licenseType );
		}
		
		return hasLicenseOfType;
	}
	
	protected boolean isValidLicenseAvailableForModule( LicensedModule licensedModule ) {
		return licenseManagerServiceFactory.getLicenseManagerServiceForModule( licensedModule ).isLicenseValid();
	}
}
