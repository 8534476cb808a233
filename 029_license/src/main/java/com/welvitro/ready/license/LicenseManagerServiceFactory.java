/*
 * Holds one process-wide instance that resolves LicenseManagerService objects by module and
 * optional provider, and keeps product info, user info, the configured module list and registered
 * validators. create applies its configuration only on its first call; later calls return the same
 * instance unchanged, and getInstance alone yields an instance whose module list and product info
 * are still null. Lookups build a string key from the module name, check the test mock map first,
 * then the shared LicenseManagerServiceStorage, and throw IllegalArgumentException when neither
 * holds the key. The static hasValidLicense helpers walk the given modules and return true at the
 * first valid one.
 */
package com.welvitro.ready.license;

import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.analytics.api.UserIdentificationInformation;
import com.welvitro.ready.core.RuntimeEnvironment;
import com.welvitro.ready.license.action.LicenseManagerAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.api.LicenseProvider;
import com.welvitro.ready.license.headless.HeadlessLicenseInstaller;
import com.welvitro.ready.license.protection.BackupLicense;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.license.validation.LicenseValidator;
import com.welvitro.ready.support.preferences.LicenseUserPreferences;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Factory class to get {@link LicenseManagerService} objects.
 */
public class LicenseManagerServiceFactory implements LicenseService, LicenseServiceRegistry, TestLicenseService {
    private static final String USAGE_PROHIBITED_MESSAGE = "Usage of the interface is prohibited.";
    private static final String NOT_SUPPORTED_FORMAT = "%s license is not supported.";
    /**
     * Created lazily by getInstance; every static helper and create go through it.
     */
    private static LicenseManagerServiceFactory instance = null;

    /**
     * Set by the first create call so later calls cannot replace the module list, product info or
     * user info.
     */
    private static boolean created = false;

    private ProductInfo productInfo;
    private UserIdentificationInformation userIdentificationInformation;
    private LicensedModule[] licensedModules;

    private final Set<LicenseValidator> licenseValidators = new HashSet<>();
    private final LicenseUserPreferences licenseUserPreferences = new LicenseUserPreferences();

    /**
     * Keyed by the same strings as storage lookups and consulted first, so a registered mock
     * overrides the stored manager for that key.
     */
    private final Map<String, LicenseManagerService> licenseManagerMocks = new HashMap<>();

    private LicenseManagerServiceFactory(){}

    private void setLicensedModules(LicensedModule[] licensedModules) {
        this.licensedModules = licensedModules;
    }

    private void setProductInfo(ProductInfo productInfo) {
        this.productInfo = productInfo;
    }

    private void setUserIdentificationInformation(UserIdentificationInformation userIdentificationInformation) {
        this.userIdentificationInformation = userIdentificationInformation;
    }

    static LicenseManagerServiceFactory getInstance() {
        if (instance == null) {
            instance = new LicenseManagerServiceFactory();
        }
        return instance;
    }

    /**
     * Arguments after the first call are ignored; the returned instance keeps whatever the first
     * call set.
     */
    public static LicenseManagerServiceFactory create(LicensedModule[] licensedModules,
                                                      ProductInfo productInfo,
                                                      UserIdentificationInformation userIdentificationInformation) {
        if (!created) {
            LicenseManagerServiceFactory licenseManagerServiceFactory = LicenseManagerServiceFactory.getInstance();
            licenseManagerServiceFactory.setLicensedModules(licensedModules);
            licenseManagerServiceFactory.setProductInfo(productInfo);
            licenseManagerServiceFactory.setUserIdentificationInformation(userIdentificationInformation);

            created = true;
        }
        return instance;
    }

    /**
     * @return <code>true</code> if a valid license is present for any of the checked modules.
     */
    public static boolean isValidSoapUIProLicensePresent() {
        // True when either SoapUIPro or SoapUING has a valid license.
        return hasValidLicense(LicensedModule.SoapUIPro, LicensedModule.SoapUING);
    }

    /**
     * @return <code>true</code> if a valid license is present for any of the checked modules.
     */
    public static boolean isValidLoadUIProLicensePresent() {
        return hasValidLicense(LicensedModule.LoadUI);
    }

    /**
     * @return <code>true</code> if a valid license is present for any of the checked modules.
     */
    public static boolean isValidServiceVProLicensePresent() {
        return hasValidLicense(LicensedModule.ServiceV);
    }

    /**
     * @return <code>true</code> if a valid license is present for any of the given modules.
     */
    public static boolean hasValidLicense(LicensedModule... licensedModules) {
        // With no modules the loop is skipped and false is returned; a module with no registered
        // manager throws instead of counting as invalid.
        for (LicensedModule module : licensedModules) {
            if (LicenseManagerServiceFactory.getInstance().getLicenseManager(module).isLicenseValid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return <code>true</code> if a valid license from the given provider is present for any of the given modules.
     */
    public static boolean hasValidLicense(LicenseProvider licenseProvider, LicensedModule... licensedModules) {
        // Same as above, but every lookup uses the provider-specific key.
        for (LicensedModule module : licensedModules) {
            if (LicenseManagerServiceFactory.getInstance().getLicenseManager(module, licenseProvider).isLicenseValid()) {
                return true;
            }
        }
        return false;
    }

    private LicenseManagerService getLicenseManagerService(LicensedModule module, LicenseProvider licenseProvider) {
        String restrictedModuleName = module.name();
        // Example: with a provider whose getName returns "abc" and module LoadUI the key becomes
        // "raw_abcLoadUI"; without a provider it is just "LoadUI".
        if ( licenseProvider != null ) {
            restrictedModuleName = String.format("raw_%s%s", licenseProvider.getName(), restrictedModuleName);
        }
        LicenseManagerService licenseManagerService = null;
        if (licenseManagerMocks.containsKey(restrictedModuleName)) {
                licenseManagerService = licenseManagerMocks.get(restrictedModuleName);
        } else {
            licenseManagerService = LicenseManagerServiceStorage.getInstance().get(restrictedModuleName);
        }

        if (licenseManagerService == null) {
            // The message uses the module's modern name, not the lookup key, so the failing key is
            // not shown.
            throw new IllegalArgumentException(String.format(NOT_SUPPORTED_FORMAT, module.getModernName()));
        }
        return licenseManagerService;
    }

    private LicenseManagerService getLicenseManagerService(LicensedModule module) {
        return getLicenseManagerService(module, null);
    }

    @Override
    public void registerLicenseValidator(LicenseValidator licenseValidator) {
        // Validators are held in a set, so adding one already present (by equals) has no effect.
        licenseValidators.add(licenseValidator);
    }

    @Override
    public BackupLicense getBackupLicense() {
        return BackupLicense.getInstance();
    }

    @Override
    public HeadlessLicenseInstaller getHeadlessLicenseInstaller() {
        return HeadlessLicenseInstaller.getInstance();
    }

    @Override
    public ProductInfo getProductInfo() {
        return productInfo;
    }

    @Override
    public Set<LicenseValidator> getLicenseValidators() {
        // Returns the live set, so changes by the caller affect the registered validators.
        return licenseValidators;
    }

    @Override
    public LicenseManagerService getLicenseManager(LicensedModule module) {
        // ReadyAPIBundle is always looked up with the JPROD provider, so its key carries the raw_
        // prefix while other modules use their bare name.
        if (module == LicensedModule.ReadyAPIBundle) {
            return getLicenseManagerService(LicensedModule.ReadyAPIBundle, LicenseProvider.JPROD);
        }
        return getLicenseManagerService(module);
    }

    @Override
    public LicenseManagerService getLicenseManager(LicensedModule module, LicenseProvider licenseProvider) {
        return getLicenseManagerService(module, licenseProvider);
    }

    @Override
    public List<LicensedModule> getLicensedModules() {
        // A configuration that was never set yields an empty list; otherwise the list is a
        // fixed-size view over the stored array.
        return Arrays.asList(Optional.ofNullable(licensedModules).orElse(new LicensedModule[0]));
    }

    @Override
    public void checkLicenses(String reason) {
        // In a command-line environment no prompt is shown even when no license is valid.
        boolean queuedRequest = RuntimeEnvironment.isCommandLine();
        if (!hasValidLicense(licensedModules) && !queuedRequest) {
            LicenseManagerAction.promptForLicense(reason);
        }
    }

    @Override
    public boolean hasValidLicense() {
        return hasValidLicense(licensedModules);
    }

    @Override
    public UserIdentificationInformation getUserIdentificationInformation() {
        return userIdentificationInformation;
    }

    @Override
    public boolean isSlmPreferred() {
        return licenseUserPreferences.isSlmPreferred();
    }

    @Override
    public List<LicenseManagerService> getProductLicenseManagers() {
        // A configuration of exactly one module that is VirtServer or TestEngine yields only that
        // module's manager; anything else yields the three fixed managers. Example: [TestEngine]
        // gives one manager, while [VirtServer, TestEngine] gives SoapUIPro, LoadUI and ServiceV.
        if (licensedModules.length == 1 &&
                Arrays.asList(LicensedModule.VirtServer, LicensedModule.TestEngine).contains(licensedModules[0])) {
            return Stream.of(licensedModules).map(this::getLicenseManager).collect(Collectors.toList());
        } else {
            return Arrays.asList(
                    getLicenseManager(LicensedModule.SoapUIPro),
                    getLicenseManager(LicensedModule.LoadUI),
                    getLicenseManager(LicensedModule.ServiceV)
            );
        }
    }

	@Override
	public void addLicenseManagerMock(LicenseManagerService licenseManagerMock) {
		// Mocks may only be registered when running under JUnit; any other caller gets
		// IllegalStateException.
		if ( LicenseUtil.isUnderJUnit() ) {
            LicensedModule licensedModule = licenseManagerMock.getLicensedModule();
            if ( licensedModule == null ) {
                // A mock that reports no module is registered as the SoapUIPro manager.
                licensedModule = LicensedModule.SoapUIPro;
            }
            // The key is the bare module name, so the mock matches lookups made without a provider
            // and replaces any earlier mock for that module.
            licenseManagerMocks.put(licensedModule.name(), licenseManagerMock);
        } else {
            throw new IllegalStateException(USAGE_PROHIBITED_MESSAGE);
        }
    }

    @Override
    public void clearLicenseManagerMocks() {
        licenseManagerMocks.clear();
    }

    private static boolean isTestEngine(LicensedModule module) {
        if ( LicensedModule.TestEngine == module ) {
            return true;
        }

        return false;

    }
}
