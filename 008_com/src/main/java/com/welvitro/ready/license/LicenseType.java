/*
 * Enumerates license kinds, each with a display label, plus a name lookup and a commercial test
 * that is true for every kind except TRIAL and ANY.
 */
package com.welvitro.ready.license;

public enum LicenseType {
  TRIAL("Trial"),
  PROFESSIONAL("Professional"),
  PERSONAL("Personal"),
  OPENSOURCE("Open Source"),
  ANY("Any"),
  FIXED("Fixed User"),
  FLOATING("Floating");

  private String licenseTypeName;

  LicenseType(String licenseTypeName) {
    this.licenseTypeName = licenseTypeName;
  }

  /**
   * Compares with the constant name exactly and case-sensitively, so "OPENSOURCE" matches but
   * "Open Source" gives null, as does null input.
   */
  public static LicenseType fromString(String licenseType) {
    for (LicenseType type : LicenseType.values()) {
      if (type.name().equals(licenseType)) {
        return type;
      }
    }
    return null;
  }
  
  public boolean isCommercial() {
    return this == PROFESSIONAL || this == PERSONAL || this == FIXED || this == FLOATING || this == OPENSOURCE;
  }

  public String getLicenseTypeName() {
    return licenseTypeName;
  }
}
