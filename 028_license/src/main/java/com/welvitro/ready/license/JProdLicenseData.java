/*
 * Wraps a protection-library License and its licensed module and answers license-info questions
 * from them. Most getters read named properties through getProperty, which treats the literal text
 * "null" as a missing value. The license type is looked up from the LicenseType property and then
 * mapped to the older LicenseType, and the trial, professional and fixed checks are built on that
 * lookup. Dates, the license number and the activation key come straight from the wrapped License.
 */
package com.welvitro.ready.license;

import com.jp.protection.pub.License;
import com.welvitro.ready.license.api.LicenseProvider;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.protection.ProtectionLicenseType;

import java.util.Calendar;
import java.util.Date;

public class JProdLicenseData implements JProdLicenseInfo {
   private final License license;
   /**
    * May be null, in which case getModuleName returns null.
    */
   private LicensedModule licensedModule;

   public JProdLicenseData(final License license, LicensedModule licensedModule) {
      this.license = license;
      this.licensedModule = licensedModule;
   }

   /**
    * The property is lowercased before the lookup, so a stored "Standard" matches the constant
    * standard.
    */
   private ProtectionLicenseType getProtectionLicenseType() {
      return ProtectionLicenseType.valueOf(getProperty("LicenseType", "").toLowerCase());
   }

   public final License getLicense() {
      return this.license;
   }

   public final String getName() {
      // A non-empty User property wins; otherwise first and last name are joined, each defaulting
      // to "Unknown", so with neither set the result is "Unknown Unknown".
      String name = this.getProperty("User", null);
      if (name == null) {
         final String fName = this.getProperty("pr.firstName", "Unknown");
         final String lName = this.getProperty("pr.lastName", "Unknown");
         name = fName + " " + lName;
      }

      return name;
   }

   public final String getOrganization() {
      return this.getProperty("Company", "Unknown Company");
   }

   public final Date getLicenseStartDate() {
      return this.license.getLicenseIssueDate();
   }

   public final Date getExpirationDate() {
      return this.license.getLicenseExpireDate();
   }

   public final LicenseType getType() {
      return ProtectionLicenseType.getOldLicenseType(getProtectionLicenseType());
   }

   public String getLicenseId() {
      return this.license.getLicenseNumber();
   }

   public final String getModuleName() {
      return licensedModule == null ? null : licensedModule.name();
   }

   public final String getEmail() {
      return this.getProperty("EMail", "");
   }

   public final LicensedModule getLicensedModule() {
      return licensedModule;
   }

   public final String getSalesForceId() {
      return this.getProperty("SalesForceID", "");
   }

   public final boolean isExpired() {
      // Strictly before the current time, so a license expiring at this very instant is not yet
      // expired.
      return this.getExpirationDate().before(Calendar.getInstance().getTime());
   }

   public final boolean isTrial() {
      return this.getType().equals(LicenseType.TRIAL);
   }

   public final boolean isProfessional() {
      // Any type other than TRIAL counts as professional.
      return !this.isTrial();
   }

   public boolean isFixed() {
      return getProtectionLicenseType().equals(ProtectionLicenseType.standard);
   }

   /**
    * The licenseTimeout property is multiplied by 60, so "5" gives 300; a missing or non-numeric
    * value leaves the result at -1.
    */
   public int getLicenseTimeout() {
      String val = this.getProperty("licenseTimeout", null);
      int result = -1;

      try {
         if (val != null) {
            result = Integer.valueOf(val) * 60;
         }
      } catch (Exception ignored) {
      }

      return result;
   }

   /**
    * The default also replaces a stored literal "null", so a Company of "null" yields "Unknown
    * Company".
    */
   public String getProperty(String key, String defaultValue) {
      String property = license.getProperty(key, defaultValue);
      if ("null".equals(property)) {
         property = defaultValue;
      }
      return property;
   }

   @Override
   public String getActivationKey() {
      return license.getActivationKey();
   }

   @Override
   public String toString() {
      return "License " + this.getLicenseId() +
            ": type=" +this.getType() +
            ", name=" + this.getName() +
            ", email=" + this.getEmail() +
            ", organization=" + this.getOrganization() +
            ", expirationDate=" + this.getExpirationDate() +
            "";
   }

   @Override
   public LicenseProvider getProvider() {
      return LicenseProvider.JPROD;
   }
}
