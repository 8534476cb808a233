/*
 * Builds one LicenseManagerService per licensed module inside a private Guice module and exposes
 * it under named keys. configure creates plain managers, wraps SoapUIPro with SoapUING, and wraps
 * SoapUIPro, LoadUI and ServiceV with the bundle manager when a bundle module exists. It then
 * exposes that stage under "raw_JPROD" keys, wraps modules that have a UBL product with a UBL
 * manager when UBL is enabled, and exposes the result under the plain module names. Each step
 * replaces entries of one shared map, so every later step wraps whatever the previous step left,
 * and the order in configure decides the layering.
 */
package com.welvitro.ready.license;

import com.google.inject.Key;
import com.google.inject.PrivateModule;
import com.google.inject.name.Names;
import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.ready.license.analytics.LicenseAnalytics;
import com.welvitro.ready.license.analytics.ReadyApiLicenseAnalytics;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.protection.SoapuiProtectionSupport;
import com.welvitro.ready.license.support.BundleLicenseManagerService;
import com.welvitro.ready.ubl.DefaultUblLicenseManager;
import com.welvitro.ready.ubl.UblConsts;
import com.welvitro.ready.ubl.UblProduct;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;
import org.slf4j.LoggerFactory;

public class LicenseManagerModule extends PrivateModule {

    /**
     * Handed to every LicenseState-based protection support and manager service.
     */
    private final boolean initializeInHeadlessMode;
    private final LicensedModule[] licensedModules;
    /**
     * Keys come only from licensedModules; later steps replace values but never add keys.
     */
    private final Map<LicensedModule, LicenseManagerService> licenseManagers = new HashMap<>();
    /**
     * A single analytics instance is shared by every manager created here.
     */
    private final LicenseAnalytics licenseAnalytics;

    public LicenseManagerModule(boolean initializeInHeadlessMode, LicensedModule[] licensedModules, ProductInfo productInfo) {
        this.initializeInHeadlessMode = initializeInHeadlessMode;
        this.licensedModules = licensedModules;
        this.licenseAnalytics = new ReadyApiLicenseAnalytics(productInfo);
    }

    private static void initStartupLicenseLogger() {
        // Uses the slf4j logger only to resolve the license log name, then raises that log4j
        // logger to DEBUG.
        Configurator.setLevel(LoggerFactory.getLogger(UblConsts.LICENSE_LOG_NAME).getName(), Level.DEBUG);
    }

    private void createPlainJpManagers() {
        for(LicensedModule module : licensedModules) {
            // Each module gets its own LicenseState, shared by its protection support and its
            // manager service.
            LicenseState state = new LicenseState(module);
            SoapuiProtectionSupport protectionSupport = new SoapuiProtectionSupport(
                    state, module, licenseAnalytics, initializeInHeadlessMode);
            LicenseManagerServiceImpl licenseManagerService =
                    new LicenseManagerServiceImpl(state, module, licenseAnalytics, initializeInHeadlessMode, protectionSupport);
            licenseManagers.put(module, licenseManagerService);
        }
    }

    private void combineSoapUIManagers() {
        LicenseManagerService soapUINgManager = licenseManagers.getOrDefault(LicensedModule.SoapUING, null);
        LicenseManagerService soapUIManager = licenseManagers.getOrDefault(LicensedModule.SoapUIPro, null);
        // Nothing is combined unless both modules were configured; the SoapUING entry itself keeps
        // its plain manager.
        if(soapUINgManager == null || soapUIManager == null) {
            return;
        }
        CombinedSoapUILicenseManagerService combinedLicenseManager =
                new CombinedSoapUILicenseManagerService(soapUIManager, soapUINgManager);
        licenseManagers.replace(LicensedModule.SoapUIPro, combinedLicenseManager);
    }

    private void createBundleManagers() {
        if(!licenseManagers.containsKey(LicensedModule.ReadyAPIBundle)) {
            return;
        }

        LicenseManagerService bundleManager = licenseManagers.get(LicensedModule.ReadyAPIBundle);
        for(Map.Entry<LicensedModule, LicenseManagerService> moduleWithManager : licenseManagers.entrySet()) {
            LicensedModule module = moduleWithManager.getKey();
            // Only SoapUIPro, LoadUI and ServiceV are wrapped, and SoapUIPro may already be the
            // combined manager at this point.
            if(!(module == LicensedModule.SoapUIPro || module == LicensedModule.LoadUI || module == LicensedModule.ServiceV)) {
                continue;
            }

            LicenseManagerService moduleManager = moduleWithManager.getValue();
            BundleLicenseManagerService bundleLicenseManager = new BundleLicenseManagerService(moduleManager, bundleManager, module);
            // Replacing the value of an existing key does not change the HashMap's structure, so
            // iterating entrySet at the same time does not throw ConcurrentModificationException.
            licenseManagers.replace(module, bundleLicenseManager);
        }
    }

    private void bindAndExposeJpManager() {
        for(Map.Entry<LicensedModule, LicenseManagerService> moduleWithManager : licenseManagers.entrySet()) {
            LicensedModule module = moduleWithManager.getKey();
            LicenseManagerService licenseManagerService = moduleWithManager.getValue();

            // For LoadUI the key is "raw_JPRODLoadUI"; it is bound before the UBL wrapping, so it
            // yields the manager without the UBL layer.
            String keyName = "raw_JPROD" + module.name();
            bind(LicenseManagerService.class).
                    annotatedWith(Names.named(keyName)).
                    toInstance(licenseManagerService);
            expose(Key.get(LicenseManagerService.class, Names.named(keyName)));
        }
    }

    private void createUblManagers() {
        // Decided by the factory's setting at the time the injector is configured.
        if(!LicenseManagerServiceFactory.getInstance().isUblEnabled()) {
            return;
        }

        for(Map.Entry<LicensedModule, LicenseManagerService> moduleWithManager : licenseManagers.entrySet()) {
            LicensedModule module = moduleWithManager.getKey();
            if(module.getUblProduct() == UblProduct.None) {
                continue;
            }

            LicenseManagerService jpLicenseManager = moduleWithManager.getValue();
            DefaultUblLicenseManager ublLicenseManager = new DefaultUblLicenseManager(module, jpLicenseManager, licenseAnalytics);
            licenseManagers.replace(module, ublLicenseManager);
        }
    }

    private void bindAndExposeManagers() {
        for(Map.Entry<LicensedModule, LicenseManagerService> moduleWithManager : licenseManagers.entrySet()) {
            LicensedModule module = moduleWithManager.getKey();
            LicenseManagerService licenseManagerService = moduleWithManager.getValue();

            // The plain module name, such as "LoadUI", gives the outermost manager after all
            // wrapping.
            String keyName = module.name();
            bind(LicenseManagerService.class).
                    annotatedWith(Names.named(keyName)).
                    toInstance(licenseManagerService);
            expose(Key.get(LicenseManagerService.class, Names.named(keyName)));
        }
    }

    // Builds the license managers, wraps them step by step and exposes each stage under a named key.
    @Override
    protected void configure() {
        // The license log level is raised before any manager is created.
        initStartupLicenseLogger();

        createPlainJpManagers();
        combineSoapUIManagers();
        createBundleManagers();
        bindAndExposeJpManager();

        createUblManagers();
        bindAndExposeManagers();
    }
}
