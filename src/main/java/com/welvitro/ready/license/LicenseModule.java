/*
 * Wires the licensing subsystem for Guice: path providers, storage services, the facade and state
 * manager as eager singletons, the token manager, the scheduler and the license providers. It also
 * requests static injection for classes that keep licensing collaborators in static fields. It
 * installs LicenseAnnotationMethodInterceptor on every RequiresLicense-annotated method of objects
 * Guice creates. License providers are loaded by class name through reflection, so one that cannot
 * be loaded is logged and skipped and configuration continues. The protected register methods let
 * subclasses swap individual bindings.
 */
package com.welvitro.ready.license;

import com.welvitro.ready.license.protection.LicensedModule;
import com.eviware.soapui.support.preferences.LicenseUserPreferences;
import com.google.inject.AbstractModule;
import com.google.inject.matcher.Matchers;
import com.google.inject.name.Names;
import com.welvitro.analytics.api.UserIdentificationInformation;
import com.welvitro.ready.core.UniqueUserIdentifier;
import com.welvitro.ready.core.event.ReadyApiProtocolNotificationMessageHandler;
import com.welvitro.ready.license.analytics.ProductIdentifier;
import com.welvitro.ready.license.analytics.ReadyApiLicenseAnalytics;
import com.welvitro.ready.license.analytics.ReadyApiProductInfo;
import com.welvitro.ready.license.annotation.RequiresLicense;
import com.welvitro.ready.license.scheduler.DefaultExecutionScheduler;
import com.welvitro.ready.license.scheduler.ExecutionScheduler;
import com.welvitro.ready.license.slm.DefaultLicenseTokenService;
import com.welvitro.ready.license.slm.Notifier;
import com.welvitro.ready.license.slm.storage.FileBasedTokenStorage;
import com.welvitro.ready.license.slm.storage.PathProvider;
import com.welvitro.ready.license.slm.storage.ReadyApiExternalPathProvider;
import com.welvitro.ready.license.slm.storage.ReadyApiPathProvider;
import com.welvitro.ready.license.slm.storage.SlmDataStorage;
import com.welvitro.ready.license.slm.storage.service.SlmDataStorageService;
import com.welvitro.ready.license.slm.storage.service.impl.DefaultSlmDataStorageService;
import com.welvitro.ready.license.slm.tokens.DefaultLicenseLostHandler;
import com.welvitro.ready.license.slm.tokens.DefaultTokenManager;
import com.welvitro.ready.license.slm.tokens.external.ExternalDataTokenStorage;
import com.welvitro.ready.license.ui.PromptShouldAcquireLicenseFunction;
import com.welvitro.ready.license.ui.action.EnterMissingLicenseAction;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseModule extends AbstractModule {
    /**
     * Each listed class needs a public constructor that takes a LicenseRegistry, because
     * getLicenseProviders creates the instances through that constructor.
     */
    private static final String[] PROVIDER_CLASSES = new String[]{
            "com.welvitro.ready.license.slm.saas.SlmSaasLicenseProvider",
            "com.welvitro.ready.license.slm.saas.offline.SlmSaasOfflineLicenseProvider",
            "com.welvitro.ready.license.slm.onprem.SlmOnPremLicenseProvider"
    };
    private static final Logger log = LoggerFactory.getLogger(LicenseModule.class);

    @Override
    protected void configure() {
        registerPathProviders();
        requestStaticInjection(FileBasedTokenStorage.class, ExternalDataTokenStorage.class);
        registerSlmDataService();
        registerLicenseFacade();
        registerLicenseStateManager();

        requestStaticInjection(SlmDataStorage.class);

        // Initialized inside configure, before the injector exists, and then bound as a ready
        // instance.
        UniqueUserIdentifier userIdentificationInformation = UniqueUserIdentifier.getInstance();
        userIdentificationInformation.initialize(new LicenseUserPreferences());

        // One registry instance is both bound and passed to every provider constructor, so the
        // providers and the injected consumers share it.
        LicenseRegistry licenseRegistry = new LicenseRegistry();

        bind(UserIdentificationInformation.class).toInstance(userIdentificationInformation);
        bind(LicenseRegistry.class).toInstance(licenseRegistry);
        bind(ExecutionScheduler.class).to(DefaultExecutionScheduler.class);
        // Together with the previous line, the interface and the concrete class resolve to the
        // same eagerly created scheduler.
        bind(DefaultExecutionScheduler.class).asEagerSingleton();

        DefaultTokenManager defaultTokenManager = getDefaultTokenManager();
        bind(DefaultTokenManager.class).toInstance(defaultTokenManager);

        // Each provider is bound under its own concrete class; a provider that failed to load gets
        // no binding at all.
        getLicenseProviders(licenseRegistry).forEach((clazz, v) -> bind(clazz).toInstance(v));

        EnterMissingLicenseAction enterMissingLicenseAction = new EnterMissingLicenseAction();
        bind(EnterMissingLicenseAction.class).toInstance(enterMissingLicenseAction);

        bind(ReadyApiProtocolNotificationMessageHandler.class).toInstance(new ReadyApiProtocolNotificationMessageHandler());

        bind(NullFlow.class).asEagerSingleton();

        requestStaticInjection(ReadyApiProductInfo.class);
        requestStaticInjection(CommandLineLicenseFacade.class);
        requestStaticInjection(StaticLicenseFacade.class);
        requestStaticInjection(LicenseAnnotationMethodInterceptor.class);
        // The interceptor is created with new, not by Guice, and works only because the
        // requestStaticInjection call just above fills its static fields.
        bindInterceptor(Matchers.any(), Matchers.annotatedWith(RequiresLicense.class), new LicenseAnnotationMethodInterceptor());

        bind(LicenseChecker.class).to(LicenseCheckerImpl.class);

        requestStaticInjection((ReadyApiLicenseAnalytics.class));
    }

    private DefaultTokenManager getDefaultTokenManager() {
        PromptShouldAcquireLicenseFunction promptShouldAcquireLicenseFunction = new PromptShouldAcquireLicenseFunction();
        // The token manager tracks exactly the modules returned by licenseModuleList; a new
        // DefaultLicenseTokenService is created through the constructor reference.
        return new DefaultTokenManager(licenseModuleList(), ProductIdentifier.INSTANCE, new Notifier(new LicenseUserPreferences()),
                DefaultLicenseTokenService::new, promptShouldAcquireLicenseFunction::promptShouldAcquireLicense, getLicenseLostExitHandler());
    }

    /**
     * Protected so that subclasses can supply a different handler for when a license is lost.
     */
    protected DefaultLicenseLostHandler getLicenseLostExitHandler() {
        return new DefaultLicenseLostHandler();
    }

    /**
     * Gives DefaultTokenManager a fixed list in the order ServiceV, LoadUI, SoapUIPro; List.of
     * makes it unmodifiable.
     */
    protected List<LicensedModule> licenseModuleList() {
        return List.of(LicensedModule.ServiceV, LicensedModule.LoadUI, LicensedModule.SoapUIPro);
    }

    protected void registerPathProviders() {
        bind(PathProvider.class).to(ReadyApiPathProvider.class);
        // The named binding provides a second PathProvider for injection points annotated with
        // "external-path-provider".
        bind(PathProvider.class).annotatedWith(Names.named("external-path-provider")).to(ReadyApiExternalPathProvider.class);
    }

    protected void registerSlmDataService() {
        bind(SlmDataStorageService.class).to(DefaultSlmDataStorageService.class);
    }

    protected void registerLicenseFacade() {
        bind(LicenseFacade.class).asEagerSingleton();
    }

    protected void registerLicenseStateManager() {
        // Eager singleton scope applies to the linked binding, so DefaultLicenseStateManager is
        // created when the injector starts.
        bind(LicenseStateManager.class).to(DefaultLicenseStateManager.class).asEagerSingleton();
    }

    private Map<Class<LicenseProvider>, LicenseProvider> getLicenseProviders(LicenseRegistry licenseRegistry) {
        Map<Class<LicenseProvider>, LicenseProvider> returnMap = new HashMap<>();
        Arrays.stream(PROVIDER_CLASSES).forEach((classString) -> {
            try {
                Class<LicenseProvider> licenseProviderClass = (Class<LicenseProvider>) Class.forName(classString);
                LicenseProvider licenseProvider = licenseProviderClass.getConstructor(LicenseRegistry.class).newInstance(licenseRegistry);
                returnMap.put(licenseProviderClass, licenseProvider);
            } catch (ClassNotFoundException | InvocationTargetException | InstantiationException | IllegalAccessException |
                     NoSuchMethodException e) {
                // The failing provider is logged and left out, so configuration goes on; if every
                // class fails, the map is empty.
                log.error("Error while getting license provider: " + classString, e);
            }
        });
        return returnMap;
    }

}
