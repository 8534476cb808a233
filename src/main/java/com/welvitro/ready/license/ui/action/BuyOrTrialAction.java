/*
 * Chooses between buying and starting a trial for a set of modules. The first module that cannot
 * start a trial goes to the buy flow on its own. Only when every module allows a trial are they
 * all passed together to the trial action, which can be injected or built from a LicenseFacade.
 */
package com.welvitro.ready.license.ui.action;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.welvitro.ready.license.LicenseFacade;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.LicenseUtil;

import java.util.Arrays;

public class BuyOrTrialAction extends AbstractSoapUIAction {
    private final StartTrialAction startTrialAction;
    private final BuyLicenseAction buyLicenseAction;
    private final LicensedModule[] licensedModules;

    public BuyOrTrialAction(StartTrialAction startTrialAction, BuyLicenseAction buyLicenseAction, LicensedModule... licensedModules) {
        super("BuyLicenseAction", "BuyLicenseAction");
        this.startTrialAction = startTrialAction;
        this.buyLicenseAction = buyLicenseAction;
        this.licensedModules = licensedModules;
    }

    public BuyOrTrialAction(LicenseFacade licenseFacade, LicensedModule... licensedModules) {
        super("BuyLicenseAction", "BuyLicenseAction");
        this.startTrialAction = new StartTrialAction(licenseFacade);
        this.buyLicenseAction = new BuyLicenseAction();
        this.licensedModules = licensedModules;
    }


    @Override
    public void perform(ModelItem modelItem, Object o) {
        // Example: for modules [A, B] where only B has no trial available, the buy page opens for
        // B and no trial starts. With an empty array the loop is skipped and a trial starts with
        // an empty list.
        for (LicensedModule module : licensedModules) {
            if (!LicenseUtil.isTrialActivationAvailable(module)) {
                buyLicenseAction.perform((ModelItem) null, module);
                return;
            }
        }
        StartTrialAction.Parameters params = new StartTrialAction.Parameters(Arrays.asList(licensedModules));
        startTrialAction.perform(null, params);
    }

    /**
     * Shortcut for callers without a target; perform above ignores both of its arguments.
     */
    public void perform() {
        perform(null, null);
    }
}
