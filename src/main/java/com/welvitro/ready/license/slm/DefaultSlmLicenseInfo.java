/*
 * Adapts a License token to the SlmLicenseInfo view. License dates, number, type and VU limit come
 * from the token. The user's name, organization and email are looked up through LicenseState for
 * the module's SLM product on each call, with an empty string returned when no current user is
 * found. The three collaborators are set once at construction, so each answer combines this
 * instance's license with whatever user LicenseState reports at call time.
 */
package com.welvitro.ready.license.slm;

import com.welvitro.ready.license.LicenseType;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.slm.tokens.license.License;
import com.welvitro.ready.license.slm.tokens.user.UserProfile;
import com.welvitro.ready.license.state.LicenseState;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;

 public class DefaultSlmLicenseInfo implements SlmLicenseInfo {

  private final License license;
  private final LicensedModule licensedModule;
  private final LicenseState licenseState;

  public DefaultSlmLicenseInfo(License license, LicensedModule licensedModule, LicenseState licenseState) {
    this.license = license;
    this.licensedModule = licensedModule;
    this.licenseState = licenseState;
  }

  @Override
  public String getName() {
    // The user is resolved fresh on every call rather than cached, so a change of current user in
    // LicenseState shows up at once; getOrganization and getEmail use the same lookup.
    UserProfile currentUser = licenseState.getCurrentUser(licensedModule.getSlmProduct());
    if (currentUser != null)
      return currentUser.getDisplayName();
    return "";
  }

  @Override
  public String getOrganization() {
    UserProfile currentUser = licenseState.getCurrentUser(licensedModule.getSlmProduct());
    if (currentUser != null)
      return currentUser.getCompanyName();
    return "";
  }

  /**
   * Takes the LocalDate as midnight in the JVM's default time zone, so the resulting Date depends
   * on that zone; for example, a date read in a UTC+2 zone becomes 22:00 UTC of the previous day.
   */
  private Date convertToDate(LocalDate localDate) {
    ZonedDateTime zonedDateTime = localDate.atStartOfDay(ZoneId.systemDefault());
    Instant instant = zonedDateTime.toInstant();
    return Date.from(instant);
  }

  @Override
  public Date getLicenseStartDate() {
    return convertToDate(license.getCreatedDate());
  }

  @Override
  public Date getExpirationDate() {
    return convertToDate(license.getExpirationDate());
  }

  @Override
  public LicenseType getType() {
    // A trial license always reports TRIAL, whatever type the token itself carries; otherwise the
    // token's own type is returned.
    return isTrial() ? LicenseType.TRIAL : license.getType();
  }

  @Override
  public String getLicenseId() {
    return license.getLicenseNumber();
  }

  @Override
  public String getMaxVUs() {
    return license.getMaxVUs();
  }

  @Override
  public String getModuleName() {
    return licensedModule.getModernName();
  }

  @Override
  public String getEmail() {
    UserProfile currentUser = licenseState.getCurrentUser(licensedModule.getSlmProduct());
    if (currentUser != null)
      return currentUser.getEmail();
    return "";
  }

  @Override
  public LicensedModule getLicensedModule() {
    return licensedModule;
  }

  @Override
  public String getSalesForceId() {
    return "";
  }

  @Override
  public boolean isExpired() {
    // Only an exact count of zero days counts as expired; a license with, say, 5 days left reports
    // false.
    if (license.getDaysToExpiration() == 0) {
      return true;
    }
    return false;
  }

  @Override
  public boolean isTrial() {
    // A null license is treated as not trial.
    if (license != null && license.isTrial())
      return true;
    return false;
  }

  @Override
  public boolean isProfessional() {
    // Professional is defined as the negation of trial, so a license is always exactly one of the
    // two.
    return !license.isTrial();
  }

  @Override
  public boolean isFixed() {
    LicenseType type = license != null ? license.getType() : null;
    if (type == LicenseType.FIXED)
      return true;
    return false;
  }

  @Override
  public boolean isFloating() {
    LicenseType type = license.getType();
    if (type == LicenseType.FLOATING)
      return true;
    return false;
  }

  @Override
  public int getLicenseTimeout() {
    return 0;
  }

  @Override
  public String getProperty(String propertyName, String defaultValue) {
    // Without a license the caller's defaultValue is returned unchanged.
    return license != null ? license.getProperty(propertyName, defaultValue) : defaultValue;
  }

  public License getLicense() {
    return license;
  }

  @Override public License.LicenseKind getLicenseKind() {
    // With no license the kind defaults to LICENSE.
    return license != null ? license.getKind() : License.LicenseKind.LICENSE;
  }

  @Override public LocalDate getLicenseExpirationDate() {
    // Returns the raw LocalDate, unlike getExpirationDate, which converts it to a Date in the
    // default zone.
    return license.getExpirationDate();
  }
}
