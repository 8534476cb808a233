/*
 * Holds one module's license-check result, a checked flag plus loaded license info wrapped in
 * LicenseData; invalidateLicense resets both to their initial empty values.
 */
package com.welvitro.ready.license;

import com.jp.protection.pub.License;

/**
 * Used in guice injection to access the state of license checking
 */
public class LicenseState {

	private boolean checked = false;
	private LicenseInfo licenseData;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setSoapUILicense(License soapUILicense) {
		licenseData = new LicenseData(soapUILicense);
	}

	public LicenseInfo getLicenseInfo() {
		return licenseData;
	}

	public void invalidateLicense() {
		checked = false;
		licenseData = null;
	}

}
