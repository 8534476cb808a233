/*
 * Builds one license token dispatcher per licensed module, choosing offline license-key handling
 * or an online token service. createInstance must run before getInstance. The stored instance
 * holds the fingerprint dispatcher whose getToken is passed as the supplier to the storage and to
 * every dispatcher. createDispatchers loads the license-key container once under a lock, then
 * picks a dispatcher type for each module and returns them keyed by module name.
 */
package com.welvitro.ready.license.slm.tokens.license;

import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.slm.DefaultLicenseTokenService;
import com.welvitro.ready.license.slm.SlmUrlProvider;
import com.welvitro.ready.license.slm.tokens.IdleCounter;
import com.welvitro.ready.license.slm.tokens.client.FingerprintTokenDispatcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class LicenseTokenDispatcherFactory {
    /**
     * Each createInstance call replaces the previous instance.
     */
    private static LicenseTokenDispatcherFactory instance;
    private final FingerprintTokenDispatcher fingerprintTokenDispatcher;
    private LicenseTokenDispatcherFactory(FingerprintTokenDispatcher fingerprintTokenDispatcher) {
        this.fingerprintTokenDispatcher = fingerprintTokenDispatcher;
    }

    public static void createInstance(FingerprintTokenDispatcher fingerprintTokenDispatcher) {
        instance = new LicenseTokenDispatcherFactory(fingerprintTokenDispatcher);
    }

    public static LicenseTokenDispatcherFactory getInstance() {
        if (instance == null) {
            // Fails fast when createInstance has not yet been called.
            throw new IllegalStateException("createInstance() method must be called first.");
        }
        return instance;
    }

    public Map<String, LicenseTokenDispatcher> createDispatchers(
            final List<LicensedModule> licensedModules,
            final IdleCounter idleCounter,
            final SlmUrlProvider slmUrlProvider,
            Function<SlmUrlProvider, DefaultLicenseTokenService> defaultLicenseTokenServiceCreator) {
        final Map<String, LicenseTokenDispatcher> result = new HashMap<>();
        // Stays null when no key file exists, which sends every module down the online branch.
        LicenseKeyTokenContainer licenseTokenKeyContainer = null;
        LicenseKeyTokenContainerStorage licenseKeyTokenContainerStorage = new LicenseKeyTokenContainerStorage(fingerprintTokenDispatcher::getToken);
        if (licenseKeyTokenContainerStorage.isExists()) {
            // The lock is held only around load and is released in finally, even when load throws,
            // for example on a CRC mismatch.
            licenseKeyTokenContainerStorage.lock(false);
            try {
                // Exceptions from load, such as the CRC check failing, propagate out of
                // createDispatchers and no dispatchers are returned.
                licenseTokenKeyContainer = licenseKeyTokenContainerStorage.load();
            } finally {
                licenseKeyTokenContainerStorage.unlock();
            }
        }
        for (final LicensedModule licensedModule : licensedModules) {
            final LicenseTokenDispatcher licenseTokenDispatcher;
            // Only modules that the loaded container holds a key for get the offline license-key
            // dispatcher.
            if (licenseTokenKeyContainer != null && licenseTokenKeyContainer.hasLicenseKeyToken(licensedModule)) {
                licenseTokenDispatcher = new DefaultLicenseKeyTokenDispatcher(licensedModule,
                        fingerprintTokenDispatcher::getToken, idleCounter);
            } else {
                licenseTokenDispatcher = new DefaultLicenseTokenDispatcher(licensedModule,
                        fingerprintTokenDispatcher::getToken, idleCounter, defaultLicenseTokenServiceCreator.apply(slmUrlProvider));
            }
            final String moduleName = licenseTokenDispatcher.getModuleName();
            // Keyed by the name the dispatcher reports; if two modules report the same name, only
            // the later one is kept.
            result.put(moduleName, licenseTokenDispatcher);
        }
        // An empty module list returns an empty map, although the key file may still have been
        // loaded.
        return result;
    }
}
