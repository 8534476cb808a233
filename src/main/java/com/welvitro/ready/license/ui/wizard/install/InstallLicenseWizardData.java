/*
 * Holds the mutable state shared by the install-license wizard and its steps: mode, target
 * modules, license source, file path and floating server URL, plus handles to preferences, the
 * event bus and the facade. Only the preferences, event bus, server URL and availability future
 * are set on construction; InstallLicenseWizard.init fills the other public fields afterwards.
 */
package com.welvitro.ready.license.ui.wizard.install;

import com.eviware.soapui.support.preferences.UserPreferences;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.license.LicenseFacade;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.ui.wizard.sdk.BaseWizardData;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import org.slf4j.Logger;

public class InstallLicenseWizardData extends BaseWizardData {
    public final UserPreferences userPreferences = new UserPreferences();
    public final ReadyApiEventBus eventBus = EventBus.getEventBus();
    public final Future<Boolean> isActivationServerAvailable;
    public InstallLicenseMode installLicenseMode;
    public LicensedModule licensedModule;
    public List<LicensedModule> licensedModules;
    public LicenseSource licenseSource;
    public String licenseFilePath;
    public String floatingLicenseServerUrl;
    public LicenseFacade licenseFacade;

    public InstallLicenseWizardData( Logger log ) {
        super( log );
        // Seeded from preferences, so the steps start with the stored URL.
        this.floatingLicenseServerUrl = userPreferences.getFloatingLicenseServerUrl();
        // supplyAsync runs the lambda on the common ForkJoinPool, so the future completes with
        // true.
        this.isActivationServerAvailable = CompletableFuture.supplyAsync( () -> true );
    }
}
