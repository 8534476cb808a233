/*
 * Gives callers one entry point to license and user state by delegating to the token manager. On
 * construction it creates one license manager per licensed module. It can acquire a missing
 * license on demand, with acquisitions serialized by a private lock.
 */
package com.welvitro.ready.license.state;

import com.welvitro.ready.core.UniqueUserIdentifier;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.slm.DefaultSlmLicenseManager;
import com.welvitro.ready.license.slm.LicenseManagerService;
import com.welvitro.ready.license.slm.SlmProduct;
import com.welvitro.ready.license.slm.tokens.DefaultTokenManager;
import com.welvitro.ready.license.slm.tokens.license.License;
import com.welvitro.ready.license.slm.tokens.license.LicenseStatusInformation;
import com.welvitro.ready.license.slm.tokens.license.LicenseToken;
import com.welvitro.ready.license.slm.tokens.user.UserProfile;

import jakarta.inject.Inject;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class LicenseState {
    private final DefaultTokenManager defaultTokenManager;

    /**
     * Guards on-demand license acquisition in getLicense so that only one thread acquires at a
     * time.
     */
    private final Object acquireLicenseLock = new Object();

    private final List<LicenseManagerService> licenseManagers;

    private final UniqueUserIdentifier userIdentificationInformation;

    @Inject
    public LicenseState(DefaultTokenManager defaultTokenManager, UniqueUserIdentifier userIdentification) {
        this.defaultTokenManager = defaultTokenManager;

        // Creates one DefaultSlmLicenseManager per module reported by the token manager, in the
        // same order, and passes this state object to each.
        this.licenseManagers = defaultTokenManager.getLicensedModules().stream().map(it -> (LicenseManagerService) new DefaultSlmLicenseManager(it, this)).collect(Collectors.toList());
        this.userIdentificationInformation = userIdentification;
    }

    public int getMinHoursTillExpiration() {
        return defaultTokenManager.getMinHoursTillTokenExpiration();
    }

  public License getLicense(LicensedModule licensedModule, boolean shouldAcquire) {
        License license = defaultTokenManager.getLicense(licensedModule);

        // Acquisition happens only if no license is held and the caller asks for it. The license
        // is read again after acquiring, and it can still be null if acquisition failed.
        if (license == null && shouldAcquire) {
            synchronized (acquireLicenseLock) {
                defaultTokenManager.acquireLicense(licensedModule, false);
                license = defaultTokenManager.getLicense(licensedModule);
            }
        }

        return license;
    }

    public List<LicenseManagerService> getLicenseManagers() {
        return licenseManagers;
    }

    public List<LicensedModule> getLicensedModules() {
        // Uses Stream.toList, so the returned list cannot be modified.
        return licenseManagers.stream().map(LicenseManagerService::getLicensedModule).toList();
    }

     public UserProfile getCurrentUser(SlmProduct slmProduct ) {
        // The product argument is ignored; there is a single current user.
        return defaultTokenManager.getCurrentUser();
    }

    public boolean hasConnectionIssues() {
        return defaultTokenManager.hasConnectionIssues();
    }

    public boolean hasAnyLicensesStored() {
        return defaultTokenManager.hasStoredLicenseTokens();
    }

    public boolean atLeastOneLicenseAvailable() {
        // Stops at the first manager whose license is valid, and never acquires anything.
        for (LicenseManagerService licenseManager : licenseManagers) {
            if (licenseManager.isLicenseValid()) {
                return true;
            }
        }

        return false;
    }

    public boolean atLeastOneLicenseAvailableForceAcquire() {
        boolean atLeastOneLicenseAvailable = false;
        // Unlike the loop above, this one does not stop early: every module is visited, so each
        // one without a license gets an acquisition attempt.
        for (LicenseManagerService licenseManagersOfProducts : licenseManagers) {

            License license = getLicense(licenseManagersOfProducts.getLicensedModule(), true);
            // A license that exists but is not in the VALID state does not count.
            if (license != null && license.getState() == License.LicenseState.VALID) {
                atLeastOneLicenseAvailable = true;
            }
        }

        return atLeastOneLicenseAvailable;
    }

    public Map<Integer, LicenseStatusInformation> getLicenseStatuses() {
        return defaultTokenManager.getLicenseStatuses();
    }

    public void shutdown() {
        // Passes true to the token manager's shutdown.
        defaultTokenManager.shutdown(true);
    }

    public void removeDisabledLicense(LicensedModule licensedModule) {
        defaultTokenManager.removeDisabledLicense(licensedModule);
    }

    public UniqueUserIdentifier getUserIdentificationInformation() {
        return userIdentificationInformation;
    }

  public LicenseToken getLicenseToken(LicensedModule licensedModule) {
        return defaultTokenManager.getLicenseToken(licensedModule);
  }
}
