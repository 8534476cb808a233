/*
 * Hands out license manager services per licensed module, looking them up in the Guice injector by
 * module name. Both SoapUI modules share one cached manager. By default it combines the SoapUIPro
 * and SoapUING services; otherwise it is the SoapUIPro service alone. The static helpers work
 * through the shared instance, which each newly constructed factory replaces. The injector field
 * is filled only by Guice member injection, so lookups need an instance that Guice has injected.
 */
package com.welvitro.ready.license;

import com.google.inject.ConfigurationException;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Names;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;

import java.util.Arrays;
import java.util.List;

import static com.welvitro.ready.license.protection.LicensedModule.Secure;
import static com.welvitro.ready.license.protection.LicensedModule.ServiceV;
import static com.welvitro.ready.license.protection.LicensedModule.SoapUING;
import static com.welvitro.ready.license.protection.LicensedModule.SoapUIPro;
import static com.welvitro.ready.license.protection.LicensedModule.loadUI;

public class LicenseManagerServiceFactory {

    private static LicenseManagerServiceFactory instance = new LicenseManagerServiceFactory();

    private @Inject Injector injector;

    private static boolean wrapSoapUILicenseManager = true;

    private LicenseManagerService soapUILicenseManager;

    public static LicenseManagerServiceFactory getInstance() {
        return instance;
    }


    public LicenseManagerServiceFactory() {
        // The last factory built wins, so a Guice-created factory replaces the eagerly made static
        // one that the static helpers use.
        instance = this;
    }

    public static boolean isValidSoapUIProLicensePresent() {
        return isValidLicensePresentForAtLeastOneModule(SoapUIPro, SoapUING);
    }

    public static boolean isValidLoadUIProLicensePresent() {
        return isValidLicensePresentForAtLeastOneModule(loadUI);
    }

    public LicenseManagerService getLicenseManager(LicensedModule licensedModule) {
        return getLicenseManagerServiceForModule(licensedModule);
    }

    public List<LicenseManagerService> getReadyApiLicenseManagers() {
        // Four entries. The SoapUI slot holds the shared manager rather than separate Pro and NG
        // managers.
        return Arrays.asList(getSoapUILicenseManager(), getLicenseManagerServiceForModule(loadUI),
                getLicenseManagerServiceForModule(Secure), getLicenseManagerServiceForModule(ServiceV));
    }

    public LicenseManagerService getSoapUILicenseManager() {
        // Built on first use and cached. setWrapSoapUILicenseManager clears the cache, so the next
        // call rebuilds according to the new flag.
        if (soapUILicenseManager == null) {
            if (wrapSoapUILicenseManager) {
                soapUILicenseManager =
                        new CombinedSoapUILicenseManagerService(lookupLicenseManagerService(SoapUIPro),
                                lookupLicenseManagerService(SoapUING));
            } else {
                soapUILicenseManager = lookupLicenseManagerService(SoapUIPro);
            }
        }
        return soapUILicenseManager;
    }

    public LicenseManagerService getLicenseManagerServiceForModule(LicensedModule licensedModule) {
        if (licensedModule == SoapUING || licensedModule == SoapUIPro) {
            return getSoapUILicenseManager();
        } else {
            return lookupLicenseManagerService(licensedModule);
        }
    }

    private LicenseManagerService lookupLicenseManagerService(LicensedModule licensedModule) {
        try {
            // The binding key is the service type qualified by the enum constant name, for example
            // a LicenseManagerService named "loadUI".
            Key<LicenseManagerService> licenseManagerKey =
                    Key.get(LicenseManagerService.class, Names.named(licensedModule.name()));
            return injector.getInstance(licenseManagerKey);
        } catch (ConfigurationException e) {
            // A module without such a binding is reported as unsupported, using its modern display
            // name.
            throw new IllegalArgumentException(licensedModule.getModernName() + " license is not supported.", e);
        }
    }

    public static boolean isValidLicensePresentForAtLeastOneModule(LicensedModule... modules) {
        for (LicensedModule module : modules) {
            // Stops at the first valid manager, and returns false when no modules are passed. For
            // the SoapUI check both modules resolve to the same shared manager, so it is asked
            // twice when the first answer is false.
            if (instance.getLicenseManagerServiceForModule(module).isLicenseValid()) {
                return true;
            }
        }
        return false;
    }

    public boolean isAtLeastOneFloatingLicenseInUse() {
        for (LicensedModule readyApiLicensedModule : LicensedModule.getReadyApiLicensedModules()) {
            if (this.getLicenseManagerServiceForModule(readyApiLicensedModule).isFloatingLicense()) {
                return true;
            }
        }
        return false;
    }

    public boolean isAtLeastOneFileLicenseInUse() {
        for (LicensedModule readyApiLicensedModule : LicensedModule.getReadyApiLicensedModules()) {
            LicenseManagerService licenseManagerService = this.getLicenseManagerServiceForModule(readyApiLicensedModule);
            // Modules with no license info are skipped. A match needs a non-trial license that is
            // not floating.
            if (licenseManagerService.getLicenseInfo() != null
                    && licenseManagerService.getLicenseInfo().isProfessionalLicense()) {
                if (!licenseManagerService.isFloatingLicense()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void setWrapSoapUILicenseManager(boolean wrapSoapUILicenseManager) {
        LicenseManagerServiceFactory.wrapSoapUILicenseManager = wrapSoapUILicenseManager;
        instance.soapUILicenseManager = null;
    }


}
