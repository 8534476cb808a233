/*
 * Starts trial licenses for the modules chosen for a trial, then initializes license support for
 * each of them. The modules come from the StartTrialAction.Parameters passed as the context, and
 * any module whose SlmProduct is None is dropped first, so only the rest reach the trial activator
 * and the license managers. While this runs, the notifier is told to ignore acquire-license
 * errors, and that rule is taken off again however the work ends.
 */
package com.welvitro.ready.slm;

import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.welvitro.ready.license.LicenseBootstrap;
import com.welvitro.ready.license.LicenseService;
import com.welvitro.ready.license.action.StartTrialAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.slm.tools.SlmNotifier;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class SlmStartTrialAction extends AbstractSoapUIAction<Workspace> {
    private static final Logger logger = LogManager.getLogger(SlmStartTrialAction.class);

    public SlmStartTrialAction() {
        super("Start Trial", SlmMessages.START_TRIAL_ACTION_DESCRIPTION);
    }

    @Override
    public void perform(Workspace param, Object context) {

        // The context must be a StartTrialAction.Parameters, or this cast throws
        // ClassCastException.
        StartTrialAction.Parameters parameters = (StartTrialAction.Parameters) context;
        List<LicensedModule> selectedModules = parameters.getSelectedModules();

        // Walks backwards so that removing an entry doesn't shift the indices still to be visited;
        // the removal changes the list that getSelectedModules returned.
        for (int i = selectedModules.size() - 1; i >= 0; i--) {
            if (selectedModules.get(i).getSlmProduct() == SlmProduct.None) {
                selectedModules.remove(i);
            }
        }

        SlmToolsFactory slmToolsFactory = LicenseBootstrap.getSlmToolsFactory();
        SlmNotifier slmNotifier = slmToolsFactory.getNotifier();
        slmNotifier.addNotificationRule(SlmNotifier.NotificationRule.IGNORE_ACQUIRE_LICENSE_ERRORS);
        try {
            slmToolsFactory.getTrialActivator().activateTrialLicenses(selectedModules);

            LicenseService licenseService = LicenseBootstrap.getLicenseService();
            for (LicensedModule selectedModule : selectedModules) {
                LicenseManagerService licenseManager = licenseService.getLicenseManager(selectedModule);
                // Each module is handled on its own: an IOException is only logged, an
                // InvalidLicenseException is also shown to the user when it has a message, and in
                // both cases the loop goes on with the next module.
                try {
                    licenseManager.initLicenseSupport(true);
                } catch (IOException ioe) {
                    String msg = String.format("Failed to get a trial license for %s.\n\n%s.", selectedModule.getModernName(), ioe.getMessage());
                    logger.error(msg, ioe);
                } catch (InvalidLicenseException e) {
                    if (StringUtils.hasContent(e.getMessage())) {
                        UISupport.showLicenseError(e.getMessage());
                    }
                    String msg = String.format("Failed to get a trial license for %s.\n\n%s.", selectedModule.getModernName(), e.getMessage());
                    logger.error(msg, e);
                }
            }
        } finally {
            // Done in finally so the ignore rule doesn't stay on when activation or an unchecked
            // exception ends the work early.
            slmNotifier.removeNotificationRule(SlmNotifier.NotificationRule.IGNORE_ACQUIRE_LICENSE_ERRORS);
        }
    }
}
