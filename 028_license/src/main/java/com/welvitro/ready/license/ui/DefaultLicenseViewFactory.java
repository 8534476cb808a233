/*
 * Builds every view and panel of the license manager UI, handing each one the collaborators it
 * needs. Guice fills the injected fields and providers. The factory passes itself into the
 * manager, add-license, checkout and export/deactivate views, so those views can ask it for
 * further sub-views. Actions that come from providers are fetched at the moment a view is created,
 * while the buy and email actions are built directly with new. The factory holds only injected
 * members and no per-view state, so the create methods may be called in any order once injection
 * is done.
 */
package com.welvitro.ready.license.ui;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.welvitro.ready.license.action.BuyLicenseAction;
import com.welvitro.ready.license.action.ComposeEmailAction;
import com.welvitro.ready.license.action.DeactivateLicenseAction;
import com.welvitro.ready.license.action.ExportLicenseAction;
import com.welvitro.ready.license.action.StartTrialAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.proxy.ProtectionProxyHandler;
import com.welvitro.ready.license.ui.callback.LicenseManagerViewHandler;
import com.welvitro.ready.license.ui.views.AddNewLicenseView;
import com.welvitro.ready.license.ui.views.CheckoutFloatingLicenseView;
import com.welvitro.ready.license.ui.views.ContactSupportPanel;
import com.welvitro.ready.license.ui.views.ExportAndDeactivateLicenseView;
import com.welvitro.ready.license.ui.views.LicenseEmailClickablePanel;
import com.welvitro.ready.license.ui.views.LicenseOverview;
import com.welvitro.ready.license.ui.views.NoLicenseView;
import com.welvitro.ready.license.ui.views.ProxyInformation;
import com.welvitro.ready.license.ui.views.ProxyInformationPanel;
import com.welvitro.ready.license.ui.views.TrialLicenseView;

import java.awt.Dialog;

public class DefaultLicenseViewFactory implements LicenseViewFactory
{
    /**
     * Field injection sets these four members after construction, so the factory must come from
     * the Guice injector, or have its members injected, before any create method runs; until then
     * they are null when passed to views.
     */
    @Inject
    Provider<StartTrialAction> startTrialActionProvider;

    /**
     * The one proxy handler held here is shared by every view this factory creates that takes a
     * handler.
     */
    @Inject
    ProtectionProxyHandler protectionProxyHandler;

    /**
     * These are held as providers rather than instances, so each view asks Guice for its action
     * when it is created; whether two views get the same object depends on the binding.
     */
    @Inject
    Provider<ExportLicenseAction> exportLicenseActionProvider;

    @Inject
    Provider<DeactivateLicenseAction> deactivateLicenseActionProvider;

    @Override
    public LicenseManagerView createLicenseManagerView(Dialog owner, LicensedModule licensedModule, Runnable closeHandler)
    {
        // Passes this factory so the manager view can build its nested views, plus the
        // closeHandler, which LicenseManagerDialog supplies as its own dispose.
        LicenseManagerView licenseManagerView = new LicenseManagerView(owner, licensedModule, closeHandler, this, protectionProxyHandler, startTrialActionProvider.get());

        return licenseManagerView;
    }

    @Override
    public AddNewLicenseView createAddNewLicenseView(LicensedModule licensedModule, LicenseManagerViewHandler licenseManagerViewHandler, Runnable closeHandler)
    {
        AddNewLicenseView addNewLicenseView = new AddNewLicenseView(this, protectionProxyHandler, licensedModule, licenseManagerViewHandler, closeHandler);

        return addNewLicenseView;
    }

    @Override
    public CheckoutFloatingLicenseView createCheckoutFloatingLicenseView(LicenseManagerService licenseManagerService, LicenseManagerViewHandler licenseManagerViewHandler)
    {
        CheckoutFloatingLicenseView checkoutFloatingLicenseView = new CheckoutFloatingLicenseView(protectionProxyHandler, this, licenseManagerService, licenseManagerViewHandler);

        return checkoutFloatingLicenseView;
    }

    @Override
    public ExportAndDeactivateLicenseView createDeactivateLicenseView(LicenseManagerService licenseManagerService, LicenseManagerViewHandler licenseManagerViewHandler, Runnable closeHandler)
    {
        // Both actions are fetched from their providers on each call, then handed to the view
        // along with the service, the handler and the close callback.
        ExportAndDeactivateLicenseView view = new ExportAndDeactivateLicenseView(this, protectionProxyHandler, exportLicenseActionProvider.get(), deactivateLicenseActionProvider.get(),
                licenseManagerService, licenseManagerViewHandler, closeHandler);

        return view;
    }

    @Override
    public TrialLicenseView createTrialLicenseView(LicenseManagerService licenseManagerService, LicenseManagerViewHandler licenseManagerViewHandler)
    {
        // Unlike the provider-backed actions, the buy and compose-email actions are created with
        // new on each call, outside Guice.
        TrialLicenseView trialLicenseView = new TrialLicenseView(licenseManagerService, licenseManagerViewHandler, new BuyLicenseAction(), new ComposeEmailAction());

        return trialLicenseView;
    }

    @Override
    public LicenseOverview createLicenseOverview(LicenseManagerService licenseManagerService, LicenseManagerViewHandler licenseManagerViewHandler)
    {
        // Uses the same pairing of fresh buy and email actions as the trial view.
        LicenseOverview licenseOverview = new LicenseOverview(licenseManagerService, licenseManagerViewHandler, new BuyLicenseAction(), new ComposeEmailAction());

        return licenseOverview;
    }

    @Override
    public NoLicenseView createNoLicenseView(LicenseManagerService licenseManagerService, LicenseManagerViewHandler licenseManagerViewHandler)
    {
        // Reuses the start-trial provider that also serves the manager view, fetching from it on
        // each call.
        NoLicenseView noLicenseView = new NoLicenseView(startTrialActionProvider.get(), licenseManagerService, licenseManagerViewHandler);

        return noLicenseView;
    }

    @Override
    public ProxyInformationPanel createProxyInformationPanel(ProxyInformation proxyInformation)
    {
        // This panel and the ones below take only their data arguments and none of the injected
        // collaborators.
        ProxyInformationPanel proxyInformationPanel = new ProxyInformationPanel(proxyInformation);

        return proxyInformationPanel;
    }

    @Override
    public LicenseEmailClickablePanel createClickableEmailLabel(String label, String emailAddress, String emailBody)
    {
        LicenseEmailClickablePanel clickableEmailPanel = new LicenseEmailClickablePanel(label, emailAddress, emailBody);

        return clickableEmailPanel;
    }

    @Override
    public ContactSupportPanel createContactSupportPanel()
    {
        ContactSupportPanel contactSupportPanel = new ContactSupportPanel();

        return contactSupportPanel;
    }
}
