/*
 * Gives static code access to the LicenseStateManager that dependency injection places in a static
 * field; each method delegates to it. Until setLicenseStateManager has run, every call except
 * getLicenseFlowType fails with a NullPointerException.
 */
package com.welvitro.ready.license;

import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.analytics.api.UserIdentificationInformation;
import com.welvitro.ready.license.slm.LicenseManagerService;

import jakarta.inject.Inject;

import java.util.List;

public class StaticLicenseFacade {
  private static LicenseStateManager licenseStateManager;

  @Inject
  static void setLicenseStateManager(final LicenseStateManager licenseStateManager) {
    StaticLicenseFacade.licenseStateManager = licenseStateManager;
  }

  public static LicenseManagerService getLicenseManager(LicensedModule licensedModule) {
    return licenseStateManager.getForModule(licensedModule);
  }

  /**
   * Only DefaultLicenseStateManager exposes per-module flow types; any other manager, or none at
   * all, yields NONE.
   */
  public static LicenseFlowType getLicenseFlowType(LicensedModule licensedModule) {
    Object lm = licenseStateManager;
    if (lm instanceof DefaultLicenseStateManager) {
      return ((DefaultLicenseStateManager)lm).getLicenseFlowTypeForModule(licensedModule);

    } else {
      return LicenseFlowType.NONE;
    }
  }

  public static List<LicenseManagerService> getLicenseManagers() {
    return licenseStateManager.getLicenseManagers();
  }

  public static boolean isValidLicensePresent(LicensedModule module) {
    return licenseStateManager.isValidLicensePresent(module);
  }

  public static LicensedModule getVirtServerOrServiceVModule() {
    return licenseStateManager.getVirtServerOrServiceVModule();
  }

  public static boolean isValidNonTrialLicensePresent(LicensedModule module) {
    return licenseStateManager.isValidNonTrialLicensePresent(module);
  }

  public static UserIdentificationInformation getUserIdentificationInformation() {
    // The cast through Object allows casting whatever type is returned; it throws
    // ClassCastException unless the object implements UserIdentificationInformation, and null
    // passes through.
    return (UserIdentificationInformation) (Object) licenseStateManager.getUserIdentificationInformation();
  }

  public static LicensedModule getTestServerOrServiceVModule() {
    return licenseStateManager.getTestServerOrServiceVModule();
  }

  /**
   * Delegates to atLeastOneLicenseAvailable, not to its force-acquire variant.
   */
  public static boolean atLeastOneValidLicenseAvailable() {
    return licenseStateManager.atLeastOneLicenseAvailable();
  }
}
