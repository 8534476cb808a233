/*
 * Keeps the license providers registered at runtime and hands out the one that matches how a
 * license is being installed. getProviderFor maps each LicenseSource to a provider class, and
 * getProviderOrThrow finds a registered instance of exactly that class, so a provider must be
 * registered before its source is requested.
 */
package com.welvitro.ready.license;

import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.ready.license.slm.SlmConsts;
import com.welvitro.ready.license.slm.exceptions.LicenseActivationFailedException;
import com.welvitro.ready.license.slm.onprem.SlmOnPremLicenseProvider;
import com.welvitro.ready.license.slm.saas.SlmSaasLicenseProvider;
import com.welvitro.ready.license.slm.saas.offline.SlmSaasOfflineLicenseProvider;
import com.welvitro.ready.license.ui.wizard.install.LicenseSource;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class LicenseRegistry extends AbstractModule {

  private static final Logger licenseLog =
      LoggerFactory.getLogger(SlmConsts.LICENSE_LOG_NAME);

  /**
   * Holds providers in registration order without deduplication; getLicenseProviderList returns
   * this same list, so changes made through it affect later lookups.
   */
  private final List<LicenseProvider> licenseProviderList = new ArrayList<>();

  @Inject
  public LicenseRegistry() {}

  public void registerLicenseProvider(final LicenseProvider licenseProvider) {
    licenseProviderList.add(licenseProvider);
  };

  public List<LicenseProvider> getLicenseProviderList() {
    return licenseProviderList;
  }

  /**
   * FILE uses the offline SaaS provider, SERVER the on-premises one, and every other source the
   * online SaaS provider.
   */
  public LicenseProvider getProviderFor(final LicenseSource licenseSource)
      throws LicenseActivationFailedException {
    licenseLog.debug("Getting license provider for {}", licenseSource.name());
    return switch (licenseSource) {
      case FILE ->
          getProviderOrThrow(SlmSaasOfflineLicenseProvider.class, licenseSource);
      case SERVER ->
          getProviderOrThrow(SlmOnPremLicenseProvider.class, licenseSource);
      default -> getProviderOrThrow(SlmSaasLicenseProvider.class, licenseSource);
    };
  }

  /**
   * Compares runtime classes for equality, so a subclass instance does not match; with no match it
   * throws the checked activation exception naming the source.
   */
  private LicenseProvider getProviderOrThrow(final Class<?> clazz,
      final LicenseSource licenseSource)
      throws LicenseActivationFailedException {
    return licenseProviderList.stream()
        .filter(provider -> provider.getClass().equals(clazz))
        .findAny()
        .orElseThrow(() -> new LicenseActivationFailedException(
            String.format("No license provider found for %s", licenseSource)));
  }
}
