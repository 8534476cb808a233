/*
 * Lets the user add one security scan to a test step of a security test. It collects the names of
 * the scans the test offers for that step, leaving out pro-only scans when no pro license is
 * valid. It then prompts for a choice, checks that the chosen name resolves to a registry type,
 * and adds the scan. Each early return leaves the security test unchanged.
 */
package com.welvitro.ready.security.actions;

import com.eviware.soapui.model.security.SecurityScan;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.security.SecurityTest;
import com.eviware.soapui.security.registry.SecurityScanFactory;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.protection.LicensedModule;

import java.util.ArrayList;
import java.util.List;

@ActionConfiguration( targetType = SecurityTest.class )
public class AddSecurityScanAction extends AbstractSoapUIAction<SecurityTest>
{
	public static final String SOAPUI_ACTION_ID = "AddSecurityScanAction";

	public AddSecurityScanAction()
	{
		super( SOAPUI_ACTION_ID, "Add SecurityScan", "Adds a security scan to this item" );
	}

	public void perform( SecurityTest securityTest, Object param )
	{
		// The action only works when it is invoked with a test step as its parameter; a null
		// parameter or any other type makes it a no-op.
		if (!(param instanceof TestStep)) {
			return;
		}

		TestStep selectedStep = (TestStep) param;
		List<String> names = new ArrayList<String>();

		// The license is checked once, before the loop, so every factory is filtered against the
		// same license state.
		boolean hasValidLicense = LicenseManagerServiceFactory.hasValidLicense( LicensedModule.SoapUIPro );

		for (SecurityScanFactory factory : securityTest.getAvailableSecurityScans( selectedStep )) {
			if (factory.isProOnly() && !hasValidLicense) {
				continue;
			}

			names.add( factory.getSecurityScanName() );
		}

		if (names.size() == 0) {
			UISupport.showErrorMessage( "No security scans available for this test step" );
			return;
		}

		String selectedSecurityScan = ( String ) UISupport.prompt( "Specify type of security scan", "Add SecurityScan", names.toArray( new String[ names.size() ] ) );
		String registryKey = null;

		// A cancelled prompt yields null, and blank text is treated the same way.
		if( selectedSecurityScan == null || selectedSecurityScan.trim().length() == 0 ) {
			return;
		}

		registryKey = ApplicationEnvironment.getSoapUICore().getSecurityScanRegistry().getSecurityScanTypeForName( selectedSecurityScan );

		// A name that the registry cannot resolve to a type stops the action before anything is
		// added.
		if( registryKey == null || registryKey.trim().length() == 0 ) {
			return;
		}

		SecurityScan securityScan = securityTest.addNewSecurityScan( selectedStep, selectedSecurityScan );

		if( securityScan == null ) {
			UISupport.showErrorMessage( "Failed to add security scan" );
			return;
		}
		securityScan.setRunOnlyOnce( true );
	}
}
