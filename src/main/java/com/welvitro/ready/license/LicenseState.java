/*
 * Mutable holder for one module's license check result, the license and its wrapped data, the
 * expired license type and two popup flags. No access is synchronized.
 */
package com.welvitro.ready.license;

import com.jp.protection.pub.License;

public class LicenseState
{
	private boolean checked = false;
	private boolean expired = false;
	private LicenseType expiredLicenseType;
	private License license;
	private LicenseInfo licenseData;
	private boolean expiredLicensePopupShown;
	private boolean expireInNumberOfDaysPopupShown;

	public void invalidateLicense()
	{
		// Clears the check result, license and data, but keeps the expired type and both popup
		// flags, so popups already shown are not repeated.
		checked = false;
		expired = false;
		this.license = null;
		this.licenseData = null;
	}

	public boolean isChecked()
	{
		return checked;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}

	public License getLicense()
	{
		return license;
	}

	public void setSoapUILicense(License soapUIPwcLicense)
	{
		// The wrapping LicenseData is built from the same license, keeping license and licenseData
		// in step.
		this.license = soapUIPwcLicense;
		this.licenseData = new LicenseData(soapUIPwcLicense);
	}

	public LicenseType getExpiredLicenseType()
	{
		return expiredLicenseType;
	}

	public LicenseInfo getLicenseData()
	{
		return licenseData;
	}

	public void setExpiredLicenseType(LicenseType expiredLicenseType)
	{
		this.expiredLicenseType = expiredLicenseType;
	}

	public boolean isExpired()
	{
		return expired;
	}
	public boolean isExpiredLicensePopupShown()
	{
		return expiredLicensePopupShown;
	}

	public void setExpired(boolean expired)
	{
		this.expired = expired;
	}

	public void setExpiredLicensePopupShown(boolean expiredLicensePopupShown)
	{
		this.expiredLicensePopupShown = expiredLicensePopupShown;
	}

	public boolean isExpireInNumberOfDaysPopupShown()
	{
		return expireInNumberOfDaysPopupShown;
	}

	public void setExpireInNumberOfDaysPopupShown(boolean expireInNumberOfDaysPopupShown)
	{
		this.expireInNumberOfDaysPopupShown = expireInNumberOfDaysPopupShown;
	}
}
