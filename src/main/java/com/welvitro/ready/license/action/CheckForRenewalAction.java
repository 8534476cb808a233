/*
 * Workspace action that checks for a downloadable renewal of the LicenseData passed as its
 * parameter. It tells the user when none is available.
 */
package com.welvitro.ready.license.action;

import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.welvitro.ready.license.LicenseData;
import com.welvitro.ready.license.util.LicenseFileUtil;

@ActionConfiguration( targetType = Workspace.class )
public class CheckForRenewalAction extends AbstractSoapUIAction<Workspace> {
   
    public CheckForRenewalAction() {
		super( "Check for Renewal", "Checks if a license renewal can be downloaded" );
	}

	public void perform(Workspace target, Object param) {
		LicenseData data = (LicenseData)param;
		// Only the negative result gets a message here. Whatever happens on success is left to
		// LicenseFileUtil.
		if( !LicenseFileUtil.checkForRenewalLicense( data ))
			UISupport.showInfoMessage( "No license renewal available." );
	}
}
