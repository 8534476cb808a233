/*
 * Wraps a protection License and exposes its properties through LicenseInfo. Most values are read
 * straight from named license properties, each with its own fallback. Type, id, limit and trial
 * questions are delegated to a LoadUILicenseData built from the same license in the constructor.
 * The licensed module is derived lazily from the ProductID property unless it was set explicitly.
 */
package com.welvitro.ready.license;

import com.jp.protection.pub.License;
import com.welvitro.ready.license.protection.LicensedModule;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class LicenseData implements LicenseInfo {
	public static final String NUMBER_OF_ALLOWED_RUNNING_VIRTS = "numberOfAllowedRunningVirts";
	public static final String RUNTIME_SERVICE_DAILY_QUOTA = "RuntimeServiceDailyQuota";
	/**
	 * Returned by getDailyTestCaseExecutionsQuota when the quota property is missing or is not an
	 * integer.
	 */
	private static final int DEFAULT_RUNTIME_SERVICE_DAILY_QUOTA = 100;
	private static final String EMPTY_STRING = "";
	private final License license;
	private final LoadUILicenseData loadUILicenseData;
	/**
	 * Cached module, filled either by setLicensedModule or by the first successful lookup in
	 * getLicensedModule; getModuleName reads it directly.
	 */
	private LicensedModule licensedModule;

	public LicenseData(License license) {
		this.license = license;
		loadUILicenseData = new LoadUILicenseData(license);
	}

	public final License getLicense() {
		return license;
	}

	@Override
	public final String getEmail() {
		return license.getProperty("EMail", EMPTY_STRING);
	}

	@Override
	public final String getName() {
		String userName = license.getProperty("User", null);
		if (userName == null) {
			// fall back to the separate first and last name properties
			String firstName = license.getProperty("pr.firstName", "Unknown");
			String lastName = license.getProperty("pr.lastName", "Unknown");
			userName = firstName + " " + lastName;
		}
		return userName;
	}

	@Override
	public final String getOrganization() {
		return license.getProperty("Company", "Unknown Company");
	}

	@Override
	public final Date getExpirationDate() {
		return license.getLicenseExpireDate();
	}

	@Override
	public final String getSalesForceId() {
		return license.getProperty("SalesForceID", EMPTY_STRING);
	}

	@Override
	public final Date getLicenseStartDate() {
		return license.getLicenseIssueDate();
	}

	public boolean shouldSkipUserInteraction() {
		// Boolean.valueOf yields true only for the text true in any letter case, and a missing
		// property defaults to false.
		return Boolean.valueOf(license.getProperty("SkipUserInteraction", "false"));
	}

	@Override
	public final boolean isExpired() {
		Date expirationDate = getExpirationDate();
		Date now = Calendar.getInstance().getTime();
		// Because before is strict, a license whose expiration instant equals the current time
		// does not yet count as expired.
		return expirationDate.before(now);
	}

	@Override
	public final LicenseType getType() {
		return loadUILicenseData.getLicenseType();
	}

	@Override
	public String getProtectionLicenseType() {
		return license.getProperty("LicenseType", EMPTY_STRING);
	}

	@Override
	public String getLicenseId() {
		return loadUILicenseData.getLicenseId();
	}

	@Override
	public final int getNumberOfAllowedRunningVirts() {
		// A missing property reads as 0, and any value that fails to parse, such as 3.5, also
		// leaves the result at 0.
		String numberOfAllowedVirts = license.getProperty(NUMBER_OF_ALLOWED_RUNNING_VIRTS, "0");
		int allowedVirts = 0;
		try {
			allowedVirts = Integer.valueOf(numberOfAllowedVirts);
		} catch (Exception ignore) {
		}

		return allowedVirts;
	}

	@Override
	public final LicensedModule getLicensedModule() {

		// Looks up the module from ProductID only while nothing is cached. If the lookup returns
		// null, the field stays null and the lookup repeats on the next call.
		if (licensedModule == null &&
				getProductID() != null) {
			licensedModule = LicensedModule.getLicensedModuleForName(getProductID());
		}
		return licensedModule;
	}

	public final String getProductID() {
		return license.getProperty("ProductID", null);
	}

	public void setLicensedModule(LicensedModule licensedModule) {
		this.licensedModule = licensedModule;
	}

	@Override
	public final boolean isProfessionalLicense() {
		// Any license that is not a trial counts as professional, whatever its other type details
		// are.
		return !isTrial();
	}

	@Override
	public long getTimeLimit() {
		return loadUILicenseData.getTimeLimit();
	}

	@Override
	public long getVuLimit() {
		return loadUILicenseData.getVuLimit();
	}

	@Override
	public long getAgentLimit() {
		return loadUILicenseData.getAgentLimit();
	}

	@Override
	public long getRawDataLimit() {
		return loadUILicenseData.getRawDataLimit();
	}

	@Override
	public String getAgentLimitMessage() {
		return loadUILicenseData.getAgentLimitMessage();
	}

	@Override
	public String getRawDataLimitMessage() {
		return loadUILicenseData.getRawDataLimitMessage();
	}

	@Override
	public String getActivationKey() {
		return license.getActivationKey();
	}

	@Override
	public boolean isFixedLicense() {
		return loadUILicenseData.isFixedLicense();
	}

	@Override
	public boolean isTrial() {
		return loadUILicenseData.isTrial();
	}

	@Override
	public final String getModuleName() {
		// Reads the field without the lazy lookup, so this returns null until getLicensedModule
		// has resolved a module or setLicensedModule has set one.
		return licensedModule == null ? null : licensedModule.name();
	}

	@Override
	public String getProductVersion() {
		String productVersion = license.getProperty("ProductVersion", null);
		// A missing ProductVersion and an empty one both give 0.0.0.
		return (productVersion != null && productVersion.length() != 0) ? productVersion : "0.0.0";
	}

	@Override
	public String toString() {
		return "License " + getLicenseId() + ": type=" + getType()  + ", name=" + getName()
				+ ", email=" + getEmail() + ", organization=" + getOrganization() + ", expirationDate="
				+ getExpirationDate();
	}

	@Override
	public int getDailyTestCaseExecutionsQuota() {
		// Example: a value of 250 returns 250, while a missing value or the text abc falls through
		// to the default of 100.
		String runtimeServiceQuota = license.getProperty(RUNTIME_SERVICE_DAILY_QUOTA, null);
		if (runtimeServiceQuota != null) {
			try {
				return Integer.parseInt(runtimeServiceQuota);
			}
			catch (NumberFormatException e) {
				// consume and return default quota
			}
		}
		return DEFAULT_RUNTIME_SERVICE_DAILY_QUOTA;
	}

	@Override
	public Map<String, Object> getAttributes() {

		// Builds a fresh HashMap on each call. Keys are the property names as strings, and values
		// are the property texts with an empty string as fallback.
		Map<String, Object> attributesMap = new HashMap<>();
		for (Object attributeName : license.getPropertyNames()) {
			attributesMap.put(attributeName.toString(), license.getProperty(attributeName.toString(), EMPTY_STRING));
		}
		return attributesMap;
	}
}
