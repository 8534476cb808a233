/*
 * Drives the license manager UI for one licensed module, swapping the panel shown inside a parent
 * panel to match the license state and opening dialogs to install, deactivate, buy or renew a
 * license. Actions such as trial activation and floating check-in call showCurrentLicense
 * afterwards, so the view reflects the new state. The fields hold the license service, its module,
 * the view data that supplies the view factory and actions, and the view currently shown, which is
 * released before it is replaced. The no-argument constructor leaves every field null. With it,
 * showCurrentLicense returns early and isServerAvailable returns a completed true future, but most
 * other methods dereference viewData or licenseManager.
 */
package com.welvitro.ready.license.ui.callback;

import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.ModuleLicenseInfo;
import com.welvitro.ready.license.action.StartTrialAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.proxy.ProtectionProxyHandler;
import com.welvitro.ready.license.ui.DeactivateLicenseDialog;
import com.welvitro.ready.license.ui.InstallationDialog;
import com.welvitro.ready.license.ui.LicenseViewFactory;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.ubl.tokens.DefaultTokenManager;
import com.welvitro.ready.ubl.tokens.UserProfile;
import com.welvitro.ready.util.ScreenHelper;
import com.welvitro.ready.util.StubbedFuture;

import java.awt.Dialog;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultLicenseManagerViewHandler implements LicenseManagerViewHandler {

    private static final Logger logger = LoggerFactory.getLogger(DefaultLicenseManagerViewHandler.class);

    private LicenseManagerService licenseManager = null;
    private LicensedModule licensedModule = null;
    private LicenseManagerViewData viewData = null;
    private JPanel viewParentPanel = null;

    /**
     * The panel last installed by setCurrentView; releaseCurrentView releases it and clears it.
     */
    private JPanel currentView;

    public DefaultLicenseManagerViewHandler(LicenseManagerService licenseManager,
                                            LicenseManagerViewData viewData, JPanel viewParentPanel) {
        this.licenseManager = licenseManager;
        // The module is read once from the service and is used in messages, trials and dialogs; a
        // null service makes this constructor throw NullPointerException.
        this.licensedModule = licenseManager.getLicensedModule();
        this.viewData = viewData;
        this.viewParentPanel = viewParentPanel;
    }

    public DefaultLicenseManagerViewHandler() {
    }

    /**
     * Only views implementing Releasable get release() called; others are just dropped. A null
     * currentView fails the instanceof test, so calling this twice does nothing harmful.
     */
    private void releaseCurrentView() {
        if (this.currentView instanceof Releasable) {
            ((Releasable) this.currentView).release();
        }

        this.currentView = null;
    }

    private void setCurrentView(final JPanel view, final JPanel parentPanel) {
        // The swap runs on the Swing event thread and blocks the caller until it is done, so
        // currentView is set when this method returns. The old view is released before removeAll,
        // which clears every child of the parent and not only the old view. Revalidate makes the
        // parent lay out the newly added view.
        UISupport.invokeAndWaitIfNotInEDT(() -> {
            releaseCurrentView();
            parentPanel.removeAll();
            parentPanel.add(view);
            parentPanel.revalidate();
            currentView = view;
        });
    }

    private void tryCheckingInFloatingLicense() {
        // The proxy is set up before any license check and restored in the finally block, so it is
        // reverted even if a check throws. An invalid license only produces an error message.
        // Failures while checking in are caught, logged and shown to the user.
        ProtectionProxyHandler protectionProxyHandler = viewData.getProtectionProxyHandler();

        try {
            protectionProxyHandler.setUpProxy();

            if (licenseManager.isLicenseValid()) {
                try {
                    if (!licenseManager.isFloatingLicense()) {
                        UISupport.showErrorMessage(licensedModule.getModernName() +
                                ": Can't check in a non-floating license.");
                    }
                    licenseManager.checkInFloatingLicense();
                    // Posted only after checkInFloatingLicense returns normally, so listeners
                    // learn of the lost license under the origin module's name.
                    EventBus.getEventBus().postAsync(new LicenseLostMessage(
                            licenseManager.getOriginLicensedModule().name(),
                            LicenseLostMessage.Reason.LICENSE_DEACTIVATED));
                    UISupport.showInfoMessage(licensedModule.getModernName() + " license has been checked in " +
                            "successfully. Pro features will be disabled.");
                    logger.debug("License checked in");
                } catch (Exception e) {
                    String errorMessage = "Failed to check in " + licensedModule.getModernName() + " license.";
                    logger.error(errorMessage, e);
                    UISupport.showErrorMessage(errorMessage);
                }
            } else {
                UISupport.showErrorMessage("No valid " + licensedModule.getModernName() + " floating license found.");
            }
        } finally {
            protectionProxyHandler.restore();
        }
    }

    private void deactivateRelatedLicenses(ModuleLicenseInfo deactivatedLicense) {
        // Deactivates licenses held by other modules' managers that share the released license id.
        // Nothing happens for null info or a null or empty id. The manager for this handler's own
        // module is skipped by identity comparison, because releaseUblLicense has already
        // deactivated it. Ids match case-insensitively, so "ABC-1" and "abc-1" count as the same
        // license.
        if (deactivatedLicense == null) {
            return;
        }
        String licenseId = deactivatedLicense.getLicenseId();
        if (StringUtils.isNullOrEmpty(licenseId)) {
            return;
        }
        List<LicenseManagerService> licenseManagers =
                LicenseManagerServiceFactory.getInstance().getReadyApiLicenseManagers();
        for (LicenseManagerService m: licenseManagers) {
            if (m.getLicensedModule() == this.licenseManager.getLicensedModule()) {
                continue;
            }
            ModuleLicenseInfo licenseInfo = m.getLicenseInfo();
            if (licenseInfo != null && licenseId.equalsIgnoreCase(licenseInfo.getLicenseId())) {
                m.deactivateLicense(false);
            }
        }
    }

    @Override
    public void release() {
        releaseCurrentView();
    }

    @Override
    public Future<Boolean> isServerAvailable() {
        // viewData is null only after the no-argument constructor; a future already holding true
        // is returned then.
        if (viewData == null) {
            return new StubbedFuture(true);
        }
        return viewData.getServerAvailableFuture();
    }

    @Override
    public void showExport() {
        logger.debug("Opening deactivation dialog");
        LicenseViewFactory viewFactory = viewData.getViewFactory();
        DeactivateLicenseDialog deactivateLicenseDialog =
                new DeactivateLicenseDialog(licenseManager, this, viewFactory);
        // The minimum size is set before pack, so the packed dialog is at least 850x300, scaled
        // for the screen.
        deactivateLicenseDialog.setMinimumSize(ScreenHelper.getScaledDimension(850, 300));
        deactivateLicenseDialog.pack();
        UISupport.showDialog(deactivateLicenseDialog);
    }

    @Override
    public void onCheckin() {
        logger.debug("Trying to check out floating license");
        // The view is refreshed whether the check-in succeeded or failed.
        tryCheckingInFloatingLicense();
        showCurrentLicense();
    }

    @Override
    public void onCheckout() {
        logger.debug("Trying to check out floating license");
        // Only the shown panel changes here; the checkout view receives this handler to report
        // back.
        setCurrentView(viewData.getViewFactory().createCheckoutFloatingLicenseView(licenseManager, this),
                viewParentPanel);
    }

    @Override
    public void onUpdateLicense() {
        //TODO: Implement
    }

    @Override
    public void onDeactivateLicense() {
        //TODO: Implement
    }

    @Override
    public void onActivateTrial() {
        logger.debug("Trying to activate trial");
        // The trial is requested for this handler's module only, and the view is refreshed
        // afterwards so a started trial shows the trial view.
        viewData.getStartTrialAction().perform(null,
                new StartTrialAction.Parameters(Collections.singletonList(licensedModule)));
        showCurrentLicense();
    }

    @Override
    public void showAddNewLicense() {
        // With UBL enabled, a signed-in user, no valid license and no trial, a license is acquired
        // first, and the method returns without a dialog if that makes the license valid. In every
        // other case the installation dialog opens. For example, a user on a trial skips
        // acquisition and gets the dialog.
        if (LicenseManagerServiceFactory.getInstance().isUblEnabled()) {
            UserProfile userProfile = DefaultTokenManager.getInstance().getCurrentUser();
            ModuleLicenseInfo licenseInfo = licenseManager.getLicenseInfo();
            boolean isTrial = licenseInfo != null && licenseInfo.isTrial();
            if (userProfile != null && !licenseManager.isLicenseValid() && !isTrial) {
                logger.debug("Trying to acquire a license");
                acquireUblLicense();
                // If a license acquisition did not succeed, continue as if no user profile
                if (licenseManager.isLicenseValid()) {
                    return;
                }
            }
        }

        logger.debug("Opening add new license dialog");
        Dialog parentDialog = viewData.getParentDialog();
        LicenseViewFactory viewFactory = viewData.getViewFactory();
        InstallationDialog installationDialog = new InstallationDialog(parentDialog, viewFactory, licensedModule, this);
        installationDialog.setMinimumSize(ScreenHelper.getScaledDimension(850, 300));
        installationDialog.pack();
        UISupport.showDialog(installationDialog);
    }

    @Override
    public void acquireUblLicense() {
        licenseManager.activateLicense();
    }

    @Override
    public void releaseUblLicense() {
        // The info is captured before deactivation, so the id used to find related licenses is the
        // one being released.
        ModuleLicenseInfo licenseInfo = licenseManager.getLicenseInfo();
        licenseManager.deactivateLicense(false);
        deactivateRelatedLicenses(licenseInfo);
    }

    @Override
    public void showAddNewLicenseForModule(final String reason) {
        showAddNewLicenseForModule(reason, licensedModule);
    }

    @Override
    public void showAddNewLicenseForModule(final String reason, LicensedModule licensedModule) {
        logger.debug("Opening add new license dialog");
        LicenseViewFactory viewFactory = viewData.getViewFactory();
        InstallationDialog installationDialog = new InstallationDialog(viewFactory, licensedModule, this, reason);
        installationDialog.setMinimumSize(ScreenHelper.getScaledDimension(850, 300));
        installationDialog.pack();
        UISupport.showDialog(installationDialog);
    }

    @Override
    public void showCurrentLicense() {
        if (licenseManager == null) {
            return;
        }

        // The overview view is chosen when pro expired recently, or when a commercial license is
        // valid (&& binds tighter than ||). Otherwise a trial with daysToExpire >= 0 gets the
        // trial view, and everything else gets the no-license view. For example, a trial with 0
        // days left shows the trial view, and one at -3 shows the no-license view. The starting
        // value of -1 keeps a null licenseInfo out of the trial branch.
        ModuleLicenseInfo licenseInfo = licenseManager.getLicenseInfo();
        LicenseViewFactory viewFactory = viewData.getViewFactory();
        long daysToExpire = -1;

        if (licenseInfo != null) {
            daysToExpire = LicenseUtil.getDaysUntilExpiration(licenseInfo);
        }

        if (licenseManager.hasProExpiredRecently() ||
                licenseInfo != null && licenseInfo.getType().isCommercial() && licenseManager.isLicenseValid()) {
            setCurrentView(viewFactory.createLicenseOverview(licenseManager, this), viewParentPanel);
        } else {
            if (licenseInfo != null && licenseInfo.isTrial() && daysToExpire >= 0) {
                setCurrentView(viewFactory.createTrialLicenseView(licenseManager, this), viewParentPanel);
            } else {
                setCurrentView(viewFactory.createNoLicenseView(licenseManager, this), viewParentPanel);
            }
        }
    }

    @Override
    public void onBuyLicense() {
        logger.debug("Trying to buy license");
        // The action gets a null event and this handler's module.
        viewData.getBuyLicenseAction().perform(null, licensedModule);
    }

    @Override
    public void checkForRenewal() {
        // The current license info is passed as-is and may be null.
        viewData.getCheckForRenewalAction().perform(null, licenseManager.getLicenseInfo());
    }

    @Override
    public void closeMainDialog() {
        // Runs the close hook that viewData supplies.
        viewData.getCloseHandler().run();
    }
}
