/*
 * Acts as a process-wide singleton that resolves LicenseManagerService implementations from a
 * Guice injector by named keys and answers license questions across modules. getInstance lazily
 * creates the shared instance, and create records the modules to check; product and user info are
 * stored on the shared instance only the first time create runs. Each lookup builds a binding name
 * from the module name, optionally prefixed with "raw_" plus a provider name, and turns an unbound
 * key into an IllegalArgumentException. The aggregate checks iterate the array that create sets,
 * so create must run before them.
 */
package com.welvitro.ready.license;

import com.google.inject.ConfigurationException;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Names;
import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.analytics.api.UserIdentificationInformation;
import com.welvitro.ready.core.RuntimeEnvironment;
import com.welvitro.ready.license.action.LicenseManagerAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.api.LicenseProvider;
import com.welvitro.ready.license.headless.HeadlessLicenseInstaller;
import com.welvitro.ready.license.protection.BackupLicense;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.validation.LicenseValidator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Looks up the LicenseManagerService instances bound in the injector
 */
public class LicenseManagerServiceFactory implements LicenseService, LicenseServiceInternal, LicenseServiceRegistry {
    /**
     * Shared instance, made lazily by getInstance or replaced by setInstance; the static checks
     * always go through it rather than through the object they were called on.
     */
    private static LicenseManagerServiceFactory instance = null;
    /**
     * Static, so product and user info are written only on the first create call in the process;
     * later calls change only the module array.
     */
    private static boolean initialized = false;

    /**
     * Filled by Guice member injection; every lookup dereferences it, so lookups work only on an
     * instance whose members were injected.
     */
    @Inject
    private Injector injector;
    private ProductInfo productInfo;
    private UserIdentificationInformation userIdentificationInformation;
    /**
     * Array that hasValidLicense, checkLicenses and the floating and file license checks iterate;
     * it stays null until create sets it.
     */
    private LicensedModule[] licensedModules;
    /**
     * A HashSet, so registering a validator equal to one already held keeps a single entry.
     */
    private final Set<LicenseValidator> licenseValidators = new HashSet<>();

    /**
     * Second switch for isUblEnabled besides the slmEnabled system property; changed only through
     * setOptimizelyUblEnabled.
     */
    private boolean optimizelyUblEnabled = false;

    private void setProductInfo(ProductInfo productInfo) {
        this.productInfo = productInfo;
    }

    private void setUserIdentificationInformation(UserIdentificationInformation userIdentificationInformation) {
        this.userIdentificationInformation = userIdentificationInformation;
    }

    /**
     * Creates the instance with new on first call, so its injector is set only if Guice later
     * injects its members or setInstance supplies an injected instance.
     */
    public static LicenseManagerServiceFactory getInstance() {
        if (instance == null) {
            instance = new LicenseManagerServiceFactory();
        }
        return instance;
    }
    
    /**
     * Swapping the instance changes what every static check and later getInstance call uses.
     */
    public static void setInstance(LicenseManagerServiceFactory instance) {
        LicenseManagerServiceFactory.instance = instance;
    }
    
    /**
     * The module array goes to the receiver, while product and user info go to the shared
     * instance, which is what is returned; when the receiver is the shared instance both land on
     * the same object.
     */
    public LicenseManagerServiceFactory create(LicensedModule[] licensedModules, ProductInfo productInfo, UserIdentificationInformation userIdentificationInformation) {
        this.licensedModules = licensedModules;

        if (!initialized) {
            LicenseManagerServiceFactory serviceFactory = getInstance();
            serviceFactory.setProductInfo(productInfo);
            serviceFactory.setUserIdentificationInformation(userIdentificationInformation);
            initialized = true;
        }
        return instance;
    }
    
    /**
     * True when either the SoapUIPro or the SoapUING manager reports a valid license, checked in
     * that order.
     */
    public static boolean isValidSoapUIProLicensePresent() {
        return hasValidLicense(LicensedModule.SoapUIPro, LicensedModule.SoapUING);
    }

    public static boolean isValidLoadUIProLicensePresent() {
        return hasValidLicense(LicensedModule.LoadUI);
    }

    public static boolean isValidServiceVProLicensePresent() {
        return hasValidLicense(LicensedModule.ServiceV);
    }

    /**
     * Returns at the first module whose manager reports valid; no modules gives false, and a
     * module with no binding throws IllegalArgumentException instead of returning false.
     */
    public static boolean hasValidLicense(LicensedModule... licensedModules) {
        for (LicensedModule licensedModule : licensedModules) {
            if (getInstance().getLicenseManager(licensedModule).isLicenseValid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same short-circuit as the plain form, but looks up the provider-specific "raw_" binding of
     * each module.
     */
    public static boolean hasValidLicense(LicenseProvider licenseProvider, LicensedModule... licensedModules) {
        for (LicensedModule licensedModule : licensedModules) {
            if (getInstance().getLicenseManager(licensedModule, licenseProvider).isLicenseValid()) {
                return true;
            }
        }
        return false;
    }

    private LicenseManagerService lookupLicenseManager(LicensedModule licensedModule, LicenseProvider licenseProvider) {
        try {
            // For a module LoadUI and a provider whose getName returns "P", the binding name is
            // "raw_PLoadUI".
            Key<LicenseManagerService> key = Key.get(LicenseManagerService.class, Names.named("raw_" + licenseProvider.getName() + licensedModule.name()));
            return injector.getInstance(key);
        } catch (ConfigurationException e) {
            // Guice reports an unbound key as ConfigurationException; rewrapping it names the
            // module by its modern name, so callers see an unsupported-module error.
            throw new IllegalArgumentException(licensedModule.getModernName() + " license is not supported.", e);
        }
    }

    private LicenseManagerService lookupLicenseManager(LicensedModule licensedModule) {
        try {
            // Binding name is the bare enum constant name, e.g. "ServiceV".
            Key<LicenseManagerService> key = Key.get(LicenseManagerService.class, Names.named(licensedModule.name()));
            return injector.getInstance(key);
        } catch (ConfigurationException e) {
            throw new IllegalArgumentException(licensedModule.getModernName() + " license is not supported.", e);
        }
    }

    public void registerLicenseValidator(LicenseValidator licenseValidator) {
        this.licenseValidators.add(licenseValidator);
    }

    public BackupLicense getBackupLicense() {
        return BackupLicense.getInstance();
    }

    public HeadlessLicenseInstaller getHeadlessLicenseInstaller() {
        return HeadlessLicenseInstaller.getInstance();
    }

    public ProductInfo getProductInfo() {
        return this.productInfo;
    }

    public Set<LicenseValidator> getLicenseValidators() {
        return licenseValidators;
    }

    public LicenseManagerService getLicenseManager(LicensedModule licensedModule) {
        // The bundle key is therefore "raw_" plus the JPROD provider's name plus "ReadyAPIBundle",
        // never the bare "ReadyAPIBundle" name.
        if (licensedModule == LicensedModule.ReadyAPIBundle) {
            // the bundle always uses the JPROD license manager
            return getLicenseManager(LicensedModule.ReadyAPIBundle, LicenseProvider.JPROD);
        }
        return lookupLicenseManager(licensedModule);
    }

    public LicenseManagerService getLicenseManager(LicensedModule licensedModule, LicenseProvider licenseProvider) {
        return lookupLicenseManager(licensedModule, licenseProvider);
    }

    public List<LicensedModule> getLicensedModules() {
        // Arrays.asList returns a fixed-size view backed by the array, so add and remove throw;
        // before create the null array makes this throw NullPointerException.
        return Arrays.asList(licensedModules);
    }

    public void checkLicenses(String productName) {
        boolean isCommandLine = RuntimeEnvironment.isCommandLine();
        // Computed before the command-line test, so the manager lookups run even when no prompt
        // can follow.
        boolean main = hasValidLicense(licensedModules);
        if (!main && !isCommandLine) {
            LicenseManagerAction.promptForLicense(productName);
        }
    }

    /**
     * Goes through the static varargs form, which queries the shared instance's managers for this
     * object's modules.
     */
    public boolean hasValidLicense() {
        return hasValidLicense(licensedModules);
    }

    public UserIdentificationInformation getUserIdentificationInformation() {
        return userIdentificationInformation;
    }

    public boolean isUblEnabled() {
        // Read on every call; only the text "true" in any letter case enables it, and a missing
        // property counts as false.
        boolean systemProperty = Boolean.parseBoolean(System.getProperty("slmEnabled", "false"));
        if (systemProperty || optimizelyUblEnabled) {
            return true;
        } else {
            return false;
        }
    }

    public void setOptimizelyUblEnabled(boolean optimizelyUblEnabled) {
        this.optimizelyUblEnabled = optimizelyUblEnabled;
    }

    public List<LicenseManagerService> getReadyApiLicenseManagers() {
        // Fixed list of three managers; the bundle is not included, and a missing binding throws.
        return Arrays.asList(getLicenseManager(LicensedModule.SoapUIPro),
                getLicenseManager(LicensedModule.LoadUI),
                getLicenseManager(LicensedModule.ServiceV));
    }

    /**
     * Checks only the modules given to create and stops at the first floating license.
     */
    public boolean isAtLeastOneFloatingLicenseInUse() {
        for (LicensedModule licensedModule : licensedModules) {
            if (getLicenseManager(licensedModule).isFloatingLicense()) {
                return true;
            }
        }
        return false;
    }

    public boolean isAtLeastOneFileLicenseInUse() {
        for (LicensedModule licensedModule : licensedModules) {
            LicenseManagerService licenseManager = getLicenseManager(licensedModule);
            // A license counts only when its info exists, is professional and is not floating;
            // null info is skipped rather than failing.
            if (licenseManager.getLicenseInfo() != null && licenseManager.getLicenseInfo().isProfessional()) {
                if (!licenseManager.isFloatingLicense()) {
                    return true;
                }
            }
        }
        return false;
    }

}
