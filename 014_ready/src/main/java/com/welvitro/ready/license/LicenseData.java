/*
 * Wraps a protection-library license and exposes it through the LicenseInfo contract. Name, email,
 * company and similar fields are read straight from named license properties with fallbacks. Type,
 * id, trial status and the time, virtual-user, agent and raw-data limits are delegated to a
 * LoadUILicenseData built from the same license in the constructor. Numeric properties are parsed
 * leniently, so a malformed value yields a default instead of an exception. The licensed module is
 * the only mutable state: it is resolved lazily from the ProductID property and cached, or it is
 * set explicitly.
 */
package com.welvitro.ready.license;

import com.jp.protection.pub.License;
import com.welvitro.ready.license.protection.LicensedModule;

import java.util.Calendar;
import java.util.Date;

public final class LicenseData implements LicenseInfo {
    // Keys for License Properties:
    public static final String NUMBER_OF_ALLOWED_RUNNING_VIRTS = "numberOfAllowedRunningVirts";
    public static final String RUNTIME_SERVICE_DAILY_QUOTA = "RuntimeServiceDailyQuota";
    private static final int DEFAULT_DAILY_QUOTA = 100;
    private static final String EMPTY_VALUE = "";
    private final com.jp.protection.pub.License license;
    /**
     * Null until getLicensedModule resolves it or setLicensedModule assigns it; getModuleName
     * reads this field directly.
     */
    private LicensedModule licensedModule;
    private final LoadUILicenseData loadUILicenseData;

    public LicenseData(com.jp.protection.pub.License license) {
        this.license = license;
        // Built once here; every type, id, trial and limit getter below delegates to it.
        this.loadUILicenseData = new LoadUILicenseData(license);
    }

    /***
     * Getters
     ***/
    @Override
    public final String getEmail() {
        return license.getProperty("EMail", EMPTY_VALUE);
    }

    @Override
    public final String getName() {
        return license.getProperty("name", "Unknown User");
    }

    @Override
    public final String getOrganization() {
        return license.getProperty("Company", "Unknown Company");
    }

    @Override
    public final Date getExpirationDate() {
        return license.getLicenseExpireDate();
    }

    /**
     * Returns the Salesforce ID associated with this license
     *
     * @return the ID if present, empty string otherwise
     */
    @Override
    public final String getSalesForceId() {
        return license.getProperty("SalesForceID", EMPTY_VALUE);
    }

    /**
     * Returns the issue date for this license.
     *
     * @return the date when the license was issued
     */
    @Override
    public final Date getLicenseStartDate() {
        return license.getLicenseIssueDate();
    }

    /*
     * Returns "true" in case of an extra license property called "SkipUserInteraction" has value "true"
     */
    public boolean shouldSkipUserInteraction() {
        // Boolean.valueOf ignores case, so "TRUE" counts as true, while any other text, including
        // a missing property, gives false.
        return Boolean.valueOf(license.getProperty("SkipUserInteraction", "false"));
    }

    @Override
    public String getActivationKey() {
        return license.getActivationKey();
    }

    @Override
    public final boolean isExpired() {
        // Compares against the current system time on each call, so the result can change while
        // the object lives.
        return getExpirationDate().before(Calendar.getInstance().getTime());
    }


    @Override
    public final LicenseType getType() {
        return loadUILicenseData.getLicenseType();
    }

    @Override
    public String getLicenseId() {
        return loadUILicenseData.getLicenseId();
    }

    @Override
    public final int getNumberOfAllowedRunningVirts() {
        // A missing property gives "0". A value that does not parse as an int, such as "five", is
        // caught below and the result stays 0.
        String numberOfVirts = license.getProperty(NUMBER_OF_ALLOWED_RUNNING_VIRTS, "0");
        int result = 0;
        try {
            result = Integer.valueOf(numberOfVirts);
        } catch (Exception ignore) {
        }
        return result;
    }

    @Override
    public final LicensedModule getLicensedModule() {
        // Looks up only when nothing is cached yet, so an already assigned module is returned
        // unchanged even if it disagrees with ProductID. With no ProductID the result is whatever
        // was set, possibly null.
        if (licensedModule == null && getProductID() != null) {
            licensedModule = LicensedModule.getLicensedModuleForName(getProductID());
        }
        return licensedModule;
    }

    public final String getProductID() {
        return license.getProperty("ProductID", null);
    }

    @Override
    public final String getModuleName() {
        // Does not trigger the lazy lookup, so it returns null until getLicensedModule or
        // setLicensedModule has filled the field.
        return licensedModule == null ? null : licensedModule.name();
    }

    /**
     * Sets the license module for this license
     *
     * @param licensedModule the module to set
     */
    public void setLicensedModule(LicensedModule licensedModule) {
        this.licensedModule = licensedModule;
    }

    /**
     * Returns if this is a professional license or an evaluation license
     *
     * @return true if this is a professional license and false if this is an evaluation license
     */
    @Override
    public final boolean isProfessionalLicense() {
        // Derived solely from the delegated trial flag, so a license is professional exactly when
        // it is not a trial.
        return !this.isTrial();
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
    public boolean isTrial() {
        return loadUILicenseData.isTrial();
    }

    @Override
    public boolean isFixedLicense() {
        return loadUILicenseData.isFixedLicense();
    }

    @Override
    public String toString() {
        return "License "
                + getLicenseId()
                + ": type="
                + getType()
                + ", name="
                + getName()
                + ", email="
                + getEmail()
                + ", organization="
                + getOrganization()
                + ", expirationDate="
                + getExpirationDate();
    }

    public final com.jp.protection.pub.License getLicense() {
        return license;
    }

    @Override
    public int getDailyTestCaseExecutionsQuota() {
        // The fallback is the default quota as text, so a missing property parses to 100. "250"
        // gives 250, while "unlimited" fails to parse and also gives 100.
        String dailyQuota = license.getProperty(RUNTIME_SERVICE_DAILY_QUOTA, String.valueOf(DEFAULT_DAILY_QUOTA));
        if (dailyQuota != null) {
            try {
                return Integer.parseInt(dailyQuota);
            } catch (NumberFormatException e) {
                return DEFAULT_DAILY_QUOTA;
            }
        }
        return DEFAULT_DAILY_QUOTA;
    }
}
