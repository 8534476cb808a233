/*
 * Declares how each license-management view and panel is created, so callers obtain every view
 * through one object and can replace the whole set by supplying another implementation. Each
 * method receives the services, view handlers, parent dialogs or texts that its view needs.
 */
package com.welvitro.ready.license.ui;

import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.ui.callback.LicenseManagerViewHandler;
import com.welvitro.ready.license.ui.views.ContactSupportPanel;
import com.welvitro.ready.license.ui.views.LicenseOverview;
import com.welvitro.ready.license.ui.views.LicenseURLClickablePanel;
import com.welvitro.ready.license.ui.views.NoLicenseView;
import com.welvitro.ready.license.ui.views.ProxyInformation;
import com.welvitro.ready.license.ui.views.ProxyInformationPanel;
import com.welvitro.ready.license.ui.views.TrialLicenseView;
import com.welvitro.ready.license.ui.wizard.uninstall.ExportAndDeactivateLicenseView;

import java.awt.Dialog;

public interface LicenseViewFactory {
   /**
    * The close callback reaches the manager view; LicenseManagerView runs it from onOk.
    */
   LicenseManagerView createLicenseManagerView(com.welvitro.ready.license.ui.LicenseManagerDialog parentLicenseManagerDialog, Dialog parentDialog, LicensedModule licensedModule, Runnable closeCallback);

   /**
    * Unlike the trial and no-license views, this one also takes a close callback alongside the
    * service and the handler.
    */
   ExportAndDeactivateLicenseView createDeactivateLicenseView(LicenseManagerService licenseManagerService, LicenseManagerViewHandler licenseManagerViewHandler, Runnable closeCallback);

   TrialLicenseView createTrialLicenseView(LicenseManagerService licenseManagerService, LicenseManagerViewHandler licenseManagerViewHandler);

   LicenseOverview createLicenseOverview(com.welvitro.ready.license.ui.LicenseManagerDialog parentDialog, LicenseManagerService licenseManagerService, LicenseManagerViewHandler viewHandler);

   NoLicenseView createNoLicenseView(LicenseManagerService licenseManagerService, LicenseManagerViewHandler licenseManagerViewHandler);

   ProxyInformationPanel createProxyInformationPanel(ProxyInformation proxyInformation);

   LicenseURLClickablePanel createClickableEmailLabel(String prefixText, String emailText, String postfixLabelText);

   ContactSupportPanel createContactSupportPanel();
}
