/*
 * Read-only view of one module's license: identity and owner, start, expiry and expired state, the
 * license type as an enum and as protection-type text, product version, usage quotas and a
 * free-form attribute map. It declares getters only.
 */
package com.welvitro.ready.license;

import com.welvitro.ready.license.protection.LicensedModule;

import java.util.Date;
import java.util.Map;

public interface ModuleLicenseInfo
{
	public abstract String getName();

	public abstract String getOrganization();

	public abstract Date getLicenseStartDate();

	public abstract Date getExpirationDate();

	public abstract LicenseType getType();

	public abstract String getProtectionLicenseType();

	public abstract String getLicenseId();

	public abstract String getModuleName();

	public abstract String getProductVersion();

	public abstract String getEmail();

	public abstract int getNumberOfAllowedRunningVirts();

	public abstract LicensedModule getLicensedModule();

	public abstract String getSalesForceId();

	public abstract boolean isExpired();

	public abstract boolean isProfessionalLicense();

	public abstract int getDailyTestCaseExecutionsQuota();

	public abstract Map<String, Object> getAttributes();
}
