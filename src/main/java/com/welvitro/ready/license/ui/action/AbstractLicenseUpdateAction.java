/*
 * Supplies a shared license server address for the license-changing workspace actions. The address
 * starts at a default and is replaced at class load by the licenseServerUrl system property when
 * that property is set and not blank.
 */
package com.welvitro.ready.license.ui.action;

import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractLicenseUpdateAction extends AbstractSoapUIAction<Workspace> {
	private static final String SMARTBEAR_LICENSE_SERVER_URL_PROPERTY_NAME = "licenseServerUrl";
	public static String LICENSE_SERVER_URL = "https://activation.licensing.example/";


	static {
		// The property is read once, when the class is first loaded, so changing it afterwards has
		// no effect on LICENSE_SERVER_URL.
		String licenseServerURL = System.getProperty(SMARTBEAR_LICENSE_SERVER_URL_PROPERTY_NAME, null);
		if (StringUtils.isNotBlank(licenseServerURL)) {
			LICENSE_SERVER_URL = licenseServerURL;
		}
	}

	/**
	 * Package-private, so only subclasses in this package can extend the class.
	 */
	AbstractLicenseUpdateAction(String name, String description) {
		super(name, description);
	}
}
