/*
 * Read-only view of a module's license: holder details, validity dates, type and identifiers,
 * status flags, and quotas such as running virts and daily test case executions.
 */
package com.welvitro.ready.license;

import com.welvitro.ready.license.protection.LicensedModule;

import java.util.Date;

public interface ModuleLicenseInfo {
	String getName();

	String getOrganization();

	Date getLicenseStartDate();

	Date getExpirationDate();

	LicenseType getType();

	String getLicenseId();

	String getModuleName();
	
	String getEmail();

	int getNumberOfAllowedRunningVirts();

	LicensedModule getLicensedModule();

	String getSalesForceId();

	boolean isExpired();

	boolean isProfessionalLicense();

	boolean isFixedLicense();

	int getDailyTestCaseExecutionsQuota();
}
