package com.welvitro.ready.license.slm;

/**
 * The load test limits that a license sets.
 */
public interface LoadUILicenseInfo extends SlmLicenseInfo {
    long getTimeLimit();

    long getVuLimit();

    long getRawDataLimit();

    String getRawDataLimitMessage();
}
