/*
 * Supplies the standard implementations of the license UI views, wiring each view to the services
 * and callbacks passed in along with newly created action objects.
 */
package com.welvitro.ready.license.ui;

import com.welvitro.ready.license.LicenseFacade;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.slm.LicenseManagerService;
import com.welvitro.ready.license.state.LicenseState;
import com.welvitro.ready.license.ui.action.BuyLicenseAction;
import com.welvitro.ready.license.ui.action.ComposeEmailAction;
import com.welvitro.ready.license.ui.action.StartTrialAction;
import com.welvitro.ready.license.ui.callback.LicenseManagerViewHandler;
import com.welvitro.ready.license.ui.views.LicenseOverview;
import com.welvitro.ready.license.ui.views.NoLicenseView;
import com.welvitro.ready.license.ui.views.TrialLicenseView;

import java.awt.Dialog;
import java.util.function.Supplier;

public class DefaultLicenseViewFactory implements LicenseViewFactory {

    @Override
    public LicenseManagerView createLicenseManagerView(LicenseManagerDialog parentLicenseManagerDialog, Dialog owner, LicensedModule selectedModule,
                                                       Runnable onClose, LicenseState licenseState, LicenseFacade licenseFacade) {
        // The factory passes itself in, so the manager view can create its sub-views through this
        // same factory.
        return new LicenseManagerView(parentLicenseManagerDialog, owner, selectedModule, onClose, this, licenseState, licenseFacade);
    }

    @Override
    public TrialLicenseView createTrialLicenseView(LicenseManagerService licenseManagerService, LicenseManagerViewHandler callbackHolder) {
        // Each call creates new BuyLicenseAction and ComposeEmailAction instances, so no two views
        // share an action object.
        return new TrialLicenseView(licenseManagerService, callbackHolder, new BuyLicenseAction(), new ComposeEmailAction());
    }

    @Override
    public LicenseOverview createLicenseOverview(LicenseManagerDialog parentLicenseManagerDialog, LicenseManagerService licenseManagerService, LicenseManagerViewHandler callbackHolder) {
        return new LicenseOverview(parentLicenseManagerDialog, callbackHolder, licenseManagerService, new BuyLicenseAction(), new ComposeEmailAction());
    }

    @Override
    public NoLicenseView createNoLicenseView(LicenseFacade licenseFacade, LicenseManagerService licenseManager, LicenseManagerViewHandler callbackHolder, Supplier<Boolean> isAtLeastOneLicenseValid) {
        // The trial action wraps the facade it is given, while the validity supplier is handed
        // over without being evaluated, so the view can query it whenever it needs the current
        // answer.
        StartTrialAction startTrialAction = new StartTrialAction(licenseFacade);
        return new NoLicenseView(startTrialAction, licenseManager, callbackHolder, isAtLeastOneLicenseValid);
    }
}
