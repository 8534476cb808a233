/*
 * Sets up the license Guice bindings for the application: the parent headless module gets the
 * ReadyApi licensed modules and product info, and this subclass adds UI-side bindings. These are
 * the license view factory, a prebuilt missing-license action and the license message and
 * activation handlers, plus the reminder.
 */
package com.welvitro.ready.license;

import com.google.inject.Binder;
import com.google.inject.Scopes;
import com.welvitro.ready.core.ScannableReadyApiModule;
import com.welvitro.ready.license.action.EnterMissingLicenseAction;
import com.welvitro.ready.license.analytics.ReadyApiProductInfo;
import com.welvitro.ready.license.events.LicenseActivationMessageHandler;
import com.welvitro.ready.license.events.LicenseMessageHandler;
import com.welvitro.ready.license.headless.ReadyApiHeadlessLicenseInitializerModule;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.ui.DefaultLicenseViewFactory;
import com.welvitro.ready.license.ui.LicenseViewFactory;

public class LicenseInitializerModule extends ReadyApiHeadlessLicenseInitializerModule implements ScannableReadyApiModule {

    public LicenseInitializerModule() {
        super(LicensedModule.getReadyApiLicensedModules(), ReadyApiProductInfo.getInstance());
    }

    public String getName() {
        return "License Module";
    }

    /**
     * Contains the configuration of the certain Guice modules.
     * @param forceHeadless forces to create headless modules even the current environment contains UI.
     */
    @Override
    protected void configureModule(Binder binder, boolean forceHeadless) {
        // The parent is called with false whatever forceHeadless is, and the UI bindings below are
        // then added on top.
        super.configureModule(binder, false);

        binder.bind(LicenseViewFactory.class).to(DefaultLicenseViewFactory.class).in(Scopes.SINGLETON);

        // Built here while configuring, so every injection receives this same object.
        EnterMissingLicenseAction missingLicenseAction = new EnterMissingLicenseAction();
        binder.bind(EnterMissingLicenseAction.class).toInstance(missingLicenseAction);

        // register the message handler
        binder.bind(LicenseMessageHandler.class).asEagerSingleton();
        // called to initialize the reminders
        binder.bind(LicenseReminder.class).asEagerSingleton();

        // One shared instance, but not eagerly created like the two bindings above.
        binder.bind(LicenseActivationMessageHandler.class).in(Scopes.SINGLETON);
    }
}
