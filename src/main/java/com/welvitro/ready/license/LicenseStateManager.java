/*
 * Declares the license state service: per-module license managers, users, tokens and licenses,
 * login through a LicenseFlow, license release, and queries about validity, stored licenses and
 * expiry. Logout and shutdown arrive as events on the two methods annotated as MBassador handlers.
 */
package com.welvitro.ready.license;

import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.core.UniqueUserIdentifier;
import com.welvitro.ready.license.slm.LicenseManagerService;
import com.welvitro.ready.license.slm.SlmConsts;
import com.welvitro.ready.license.slm.tokens.license.License;
import com.welvitro.ready.license.slm.tokens.license.LicenseStatusInformation;
import com.welvitro.ready.license.slm.tokens.license.LicenseToken;
import com.welvitro.ready.license.slm.tokens.user.UserProfile;
import com.welvitro.ready.license.state.LogoutRequestEvent;
import com.welvitro.ready.license.state.SlmShutdownRequestEvent;

import java.util.List;
import java.util.Map;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A service that holds all module state objects.
 */
public interface LicenseStateManager {
  /**
   * As an interface field this logger is implicitly public, static and final, so every
   * implementation and caller shares the one license log.
   */
  Logger licenseLog = LoggerFactory.getLogger(SlmConsts.LICENSE_LOG_NAME);

  LicenseManagerService getForModule(final LicensedModule module);

  List<LicenseManagerService> getLicenseManagers();

  UserProfile getCurrentUser(final LicensedModule licensedModule);

  UniqueUserIdentifier getUserIdentificationInformation();

  boolean hasConnectionIssues();

  void loggedIn(final LicenseFlow licenseFlow);

  boolean hasRegisteredFlow();

  @Handler
  void logoutRequest(final LogoutRequestEvent event);

  void releaseLicense(final LicensedModule licensedModule);

  /**
   * Receives SlmShutdownRequestEvent messages in the same way as logoutRequest.
   */
  @Handler
  void shutdownRequest(final SlmShutdownRequestEvent event);

  Map<Integer, LicenseStatusInformation> getLicenseStatuses();

  boolean atLeastOneLicenseAvailableForceAcquire();

  boolean atLeastOneLicenseAvailable();

  License getLicense(final LicensedModule licensedModule, final boolean allowTrial);

  void removeDisabledLicense(final LicensedModule licensedModule);

  List<LicensedModule> getLicensedModules();

  boolean hasAnyLicensesStored();

  int getMinHoursTillExpiration();

  boolean isValidLicensePresent(final LicensedModule licensedModule);

  LicensedModule getVirtServerOrServiceVModule();

  boolean isValidNonTrialLicensePresent(final LicensedModule licensedModule);

  LicenseToken getLicenseToken(final LicensedModule module);

  LicensedModule getTestServerOrServiceVModule();
}
