package com.welvitro.ready.license.loadui;

/**
 * The LoadUI limits of a license.
 */
public interface LoadUILicenseInfo {
    String getLicenseId();

    boolean isTrial();

    boolean isFixedLicense();

    long getTimeLimit();

    long getVuLimit();

    long getAgentLimit();

    long getRawDataLimit();

    String getAgentLimitMessage();

    String getRawDataLimitMessage();
}
