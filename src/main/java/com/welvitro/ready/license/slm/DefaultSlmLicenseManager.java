/*
 * Answers license queries for one LicensedModule by reading the License that LicenseState holds
 * for it, and wraps that license in a ModuleLicenseInfo when one exists. The constructor registers
 * the instance on the shared event bus so that the @Handler method can receive LicenseLostMessage
 * events. Status checks such as isTrial, isFloatingLicense and the recently-expired tests go
 * through getLicenseInfo. That method asks LicenseState without acquisition, and these checks
 * report false when no license is present. Only getLicense() passes true to request acquisition.
 */
package com.welvitro.ready.license.slm;

import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.slm.tokens.license.License;
import com.welvitro.ready.license.state.LicenseState;

import javax.annotation.Nullable;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultSlmLicenseManager implements LicenseManagerService {

  private static final Logger licenseLog = LoggerFactory.getLogger( SlmConsts.LICENSE_LOG_NAME );

  private final LicensedModule licensedModule;
  private final LicenseState licenseState;

  public DefaultSlmLicenseManager(LicensedModule licensedModule, LicenseState licenseState) {
    this.licensedModule = licensedModule;
    this.licenseState = licenseState;
    // Registering in the constructor lets handleLicenseLost receive messages as soon as the
    // manager exists.
    EventBus.getEventBus().register(this);
  }

  @Nullable
  private License getLicense(boolean shouldAcquire) {
      return licenseState.getLicense(licensedModule, shouldAcquire);
  }

  private boolean isSlmLicensePresent() {
    License license = getLicense(false);
    if( license != null )
      return true;
    return false;
  }

  @Override
  public boolean isLicenseValid() {
     // Validity means only that a license token is present for the module; its state and expiry
     // are not checked here.
     return isSlmLicensePresent();
  }

  @Override
  public ModuleLicenseInfo getLicenseInfo() {
    License license = getLicense(false);
    if( license != null)
      return createLicenseInfo(licensedModule, license);
    // Callers must handle null, which means no license is held for the module.
    return null;
  }

  private ModuleLicenseInfo createLicenseInfo(LicensedModule licensedModule, License license) {
    // LoadUI and ReadyAPIBundle get the LoadUI-specific info with its duration, VU and raw-data
    // limits; every other module gets the plain info.
    if( !LicensedModule.LoadUI.equals( licensedModule ) && !LicensedModule.ReadyAPIBundle.equals( licensedModule ) ) {
      return new DefaultSlmLicenseInfo( license, licensedModule, licenseState );
    } else {
      return new DefaultSlmLoadUILicenseInfo( license, licensedModule, licenseState );
    }
  }

  @Override
  public LicensedModule getLicensedModule() {
    return licensedModule;
  }

  @Override
  public LicensedModule getOriginLicensedModule() {
    return getLicensedModule();
  }

  @Override
  public boolean hasProExpiredRecently() {
    ModuleLicenseInfo licenseInfo = getLicenseInfo();
    // True only for a non-trial license whose info reports expired; a missing license gives false.
    if(licenseInfo != null
        && licenseInfo.isProfessional()
        && licenseInfo.isExpired()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean isFloatingLicense() {
    ModuleLicenseInfo licenseInfo = getLicenseInfo();
    if(licenseInfo != null && licenseInfo.isFloating()) {
      return true;
    }
    return false;
  }

  @Override
  public void checkInFloatingLicense() {

  }

  @Override
  public License getLicense() {
      // Unlike getLicenseNoAcquire and the status checks, this asks LicenseState to acquire a
      // license when none is held.
      return licenseState.getLicense(licensedModule, true);
  }

  @Override
  public License getLicenseNoAcquire() {
    return licenseState.getLicense(licensedModule, false);
  }

  @Override
  public boolean isTrial() {
    ModuleLicenseInfo licenseInfo = getLicenseInfo();
    if(licenseInfo != null && licenseInfo.isTrial()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean hasTrialExpiredRecently() {
    ModuleLicenseInfo licenseInfo = getLicenseInfo();
    if(licenseInfo != null && licenseInfo.isTrial() && licenseInfo.isExpired()) {
      return true;
    }
    return false;
  }

  public boolean supports(LicensedModule module) {
    // Only the exact module given at construction is supported.
    if(licensedModule == module)
      return true;
    return false;
  }

  @Handler
  public void handleLicenseLost(LicenseLostMessage licenseLostMessage) {
    String lostLicensedModuleName = licenseLostMessage.getLicensedModuleName();
    LicensedModule.getLicensedModuleForName(lostLicensedModuleName);
    LicensedModule module = LicensedModule.ReadyAPIBundle;
  }

}
