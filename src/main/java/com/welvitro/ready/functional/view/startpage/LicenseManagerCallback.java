/*
 * Declares the start-page license actions, each keyed by a module ID; Guice injects
 * DefaultLicenseManagerCallback wherever this interface is requested without an explicit binding.
 */
package com.welvitro.ready.functional.view.startpage;

import com.google.inject.ImplementedBy;

@ImplementedBy(DefaultLicenseManagerCallback.class)
public interface LicenseManagerCallback {
	public static final String CALLBACK = "licenseManagerCallback";

	public String getLicensedModuleInfoAsJson( String moduleID );

	public void openLicenseManager( String moduleID );

	public void startTrial( String moduleID );

	public void buyPro( String moduleID );

	public void renewPro( String moduleID );

	public void sendExpirationEmail( String moduleID );
}
