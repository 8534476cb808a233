/*
 * Turns license properties into performance-module limits: allowed virt count, maximum virtual
 * users, maximum test length in seconds and raw data export percentage. Each getter first handles
 * a null info or null license with a fixed fallback. It then picks a default by trial status and
 * lets the license property override it. Time values are strings with an optional "min" or "hs"
 * suffix, converted to seconds by minOrHsTimeStringToSec, and a bad time value becomes a
 * RuntimeException with a user-facing message.
 */
package com.welvitro.ready.license;

import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.slm.DefaultSlmLicenseInfo;

import org.apache.commons.lang3.StringUtils;

public final class LicenseProperties {
  /**
   * -1 is the no-limit sentinel for both time and users; 10 is the user cap when no license is
   * loaded at all.
   */
  public static final int LOAD_UI_NO_TIME_LIMIT = -1;
  public static final int LOAD_UI_NO_VU_LIMIT = -1;
  public static final int LOAD_UI_NO_LICENSE_VU_LIMIT = 10;

  private static final String ERROR_INVALID_S_PROPERTY_S_VALUE = """
      Your license contains an invalid value for %s: '%s'.
      Please refer to your SmartBear contact to get a new license.""";

  private static final String MESSAGE_EXPORT_LIMITED_TO_S_PERCENT = """
      Since this is a trial, your raw data export is limited to %s percent.
      Please purchase %s to get unlimited raw data export.""";

  private static final String SUFFIX_MINUTES = "min";
  private static final String SUFFIX_HOURS = "hs";

  static final String LICENSE_PROPERTY_NUMBER_OF_ALLOWED_RUNNING_VIRTS = "numberOfAllowedRunningVirts";
  static final String LICENSE_PROPERTY_MAX_VUS = "maxVUs";
  static final String LICENSE_PROPERTY_MAX_TEST_LENGTH = "maxTestLength";
  static final String LICENSE_PROPERTY_RAW_DATA_PERCENTAGE = "rawDataExportPercentage";

  private static final String LOAD_UI_TRIAL_TIME_LIMIT = 5 + SUFFIX_MINUTES;
  private static final int LOAD_UI_TRIAL_VU_LIMIT = 25;
  private static final int LOAD_UI_TRIAL_RAW_DATA_LIMIT = 20;
  private static final int LOAD_UI_NO_RAWDATA_LIMIT = 100;

  /**
   * Examples: "5min" gives 300, "2 hs" gives 7200, and a bare "30" is read as minutes, giving
   * 1800. Only the exact untrimmed string "-1" returns the sentinel. Non-numeric input is rethrown
   * with the property name and trimmed value; a null value fails at trim, before the try.
   */
  private static long minOrHsTimeStringToSec(final String value, final String propertyName) {

    String timeString = value.trim();
    try {
      if (String.valueOf(LOAD_UI_NO_TIME_LIMIT).equals(value)) {
        return LOAD_UI_NO_TIME_LIMIT;
      }
      if (timeString.endsWith(SUFFIX_MINUTES)) {
        return minToSec(timeString.substring(0, timeString.length() - SUFFIX_MINUTES.length()).trim());
      }
      if (timeString.endsWith(SUFFIX_HOURS)) {
        return hsToSec(timeString.substring(0, timeString.length() - SUFFIX_HOURS.length()).trim());
      }
      return minToSec(timeString.trim());
    } catch (NumberFormatException e) {
      throw invalidPropertyValueException(propertyName, timeString);
    }
  }

  private static long minToSec(final String limit) {
    return Long.parseLong(limit) * 60;
  }

  private static long hsToSec(final String limit) {
    return Long.parseLong(limit) * 60 * 60;
  }

  private static RuntimeException invalidPropertyValueException(final String propertyKey, final Object value) {
    return new RuntimeException(String.format(ERROR_INVALID_S_PROPERTY_S_VALUE, propertyKey, value));
  }

  /**
   * Returns the license's virt count when the property is present and not blank, otherwise the
   * caller's default; a non-numeric value throws NumberFormatException unwrapped.
   */
  public static int getAllowedVirtCount(final DefaultSlmLicenseInfo licenseInfo, final int defaultValue) {

    if (licenseInfo == null || licenseInfo.getLicense() == null) {
      return defaultValue;
    }

    final String virtCountString = licenseInfo.getProperty(LICENSE_PROPERTY_NUMBER_OF_ALLOWED_RUNNING_VIRTS, null);
    if (StringUtils.isNotBlank(virtCountString)) {
      return Integer.parseInt(virtCountString);
    }

    return defaultValue;
  }

  /**
   * No license gives 10; a trial defaults to 25 and any other license to -1 (unlimited), and a
   * maxVUs property overrides either default.
   */
  public static int getLoadUIMaxVirtualUserCount(final DefaultSlmLicenseInfo licenseInfo) {

    if (licenseInfo == null || licenseInfo.getLicense() == null) {
      return LOAD_UI_NO_LICENSE_VU_LIMIT;
    }
    String defaultValue;
    if (licenseInfo.isTrial()) {
      defaultValue = String.valueOf(LOAD_UI_TRIAL_VU_LIMIT);
    } else {
      defaultValue = String.valueOf(LOAD_UI_NO_VU_LIMIT);
    }

    final String maxUserCount = licenseInfo.getProperty(LICENSE_PROPERTY_MAX_VUS, defaultValue);
    return Integer.parseInt(maxUserCount);
  }

  /**
   * Without a license the 5min trial limit applies, so the result is 300 seconds; a non-trial
   * license defaults to "-1", which comes back unchanged as -1.
   */
  public static long getLoadUIMaxTestDuration(final DefaultSlmLicenseInfo licenseInfo) {

    if (licenseInfo == null || licenseInfo.getLicense() == null) {
      return minOrHsTimeStringToSec(LOAD_UI_TRIAL_TIME_LIMIT, LICENSE_PROPERTY_MAX_TEST_LENGTH);
    }
    String defaultValue;
    if (licenseInfo.isTrial()) {
      defaultValue = LOAD_UI_TRIAL_TIME_LIMIT;
    } else {
      defaultValue = String.valueOf(LOAD_UI_NO_TIME_LIMIT);
    }
    final String maxTestDuration = licenseInfo.getProperty(LICENSE_PROPERTY_MAX_TEST_LENGTH, defaultValue);
    return minOrHsTimeStringToSec(maxTestDuration, LICENSE_PROPERTY_MAX_TEST_LENGTH);
  }

  /**
   * Falls back to 20 percent with no license or a trial and 100 for other licenses, unless the
   * license states its own percentage.
   */
  public static int getLoadUIRawDataExportPercentage(final DefaultSlmLicenseInfo licenseInfo) {

    if (licenseInfo == null || licenseInfo.getLicense() == null) {
      return LOAD_UI_TRIAL_RAW_DATA_LIMIT;
    }
    String defaultValue;
    if (licenseInfo.isTrial()) {
      defaultValue = String.valueOf(LOAD_UI_TRIAL_RAW_DATA_LIMIT);
    } else {
      defaultValue = String.valueOf(LOAD_UI_NO_RAWDATA_LIMIT);
    }

    final String rawDataPercentage = licenseInfo.getProperty(LICENSE_PROPERTY_RAW_DATA_PERCENTAGE, defaultValue);
    return Integer.parseInt(rawDataPercentage);
  }

  /**
   * Fills the computed percentage and the performance module's display name into the trial export
   * message, whatever the license type.
   */
  public static String getLoadUIRawDataExportPercentageMessage(final DefaultSlmLicenseInfo licenseInfo) {
    return String.format(MESSAGE_EXPORT_LIMITED_TO_S_PERCENT,
        getLoadUIRawDataExportPercentage(licenseInfo), LicensedModule.LoadUI.getModernName());
  }
}
