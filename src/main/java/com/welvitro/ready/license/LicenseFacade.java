/*
 * Starts license acquisition by picking the first flow that the provider registered for a license
 * source offers. It then either runs the full check-and-install sequence (init) or only logs in
 * (login). Both paths catch the activation and token failures they expect, log them, and fall back
 * to the license manager, which opens only for the UI user interface.
 * LicenseAnnotationMethodInterceptor reads the state manager from this facade during static
 * injection.
 */
package com.welvitro.ready.license;

import com.eviware.soapui.support.UISupport;
import com.google.inject.Inject;
import com.welvitro.ready.license.analytics.ReadyApiLicenseAnalytics;
import com.welvitro.ready.license.scheduler.ExecutionScheduler;
import com.welvitro.ready.license.slm.SlmConsts;
import com.welvitro.ready.license.slm.exceptions.CommandlineLoginException;
import com.welvitro.ready.license.slm.exceptions.LicenseActivationFailedException;
import com.welvitro.ready.license.slm.exceptions.LicenseActivationFailedExceptionUnchecked;
import com.welvitro.ready.license.slm.exceptions.TokenExceptionUnchecked;
import com.welvitro.ready.license.slm.exceptions.TrialActivatedException;
import com.welvitro.ready.license.slm.tokens.license.LicenseStatusInformation;
import com.welvitro.ready.license.ui.action.LicenseManagerAction;
import com.welvitro.ready.license.ui.wizard.install.InstallLicenseWizard;
import com.welvitro.ready.license.ui.wizard.install.LicenseSource;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseFacade {
    private static final Logger log = LoggerFactory.getLogger(LicenseFacade.class);
    private static final Logger licenseLog = LoggerFactory.getLogger(SlmConsts.LICENSE_LOG_NAME);
    private final LicenseRegistry licenseRegistry;
    private final LicenseStateManager licenseStateManager;
    private final ExecutionScheduler executionScheduler;

    @Inject
    public LicenseFacade(LicenseRegistry licenseRegistry,
                         LicenseStateManager licenseStateManager,
                         ExecutionScheduler executionScheduler) {
        this.licenseRegistry = licenseRegistry;
        this.licenseStateManager = licenseStateManager;
        this.executionScheduler = executionScheduler;

        // initializeState has an empty body, so construction only stores the three collaborators.
        initializeState();
    }

    private void initializeState() {
    }

    public void init(LicenseUserInterface userInterface,
                     LicenseSource licenseSource,
                     LicenseFlowParameters parameters) {
        // Called only for its side effects; the returned instance is discarded.
        ReadyApiLicenseAnalytics.getInstance();
        try {
            LicenseFlow selectedFlow = selectFlow(userInterface, licenseSource, parameters);
            // Each init call builds a fresh CheckAndInstallLicenses, so no check state carries
            // over between calls.
            CheckAndInstallLicenses checkAndInstallLicenses = createCheck();
            checkAndInstallLicenses.execute(this, userInterface, selectedFlow, parameters);
        } catch (LicenseActivationFailedException | LicenseActivationFailedExceptionUnchecked | TrialActivatedException | CommandlineLoginException e) {
            log.debug(e.getMessage());
            showLicenseManager(userInterface);
        }
    }

    /**
     * Logs in through the flow selected for the given license source and shows the license manager
     * when no license becomes available.
     */
    public void login(LicenseUserInterface userInterface,
                      LicenseSource licenseSource,
                      LicenseFlowParameters parameters) {
        try {
            LicenseFlow selectedFlow = selectFlow(userInterface, licenseSource, parameters);
            selectedFlow.login(parameters);
            // Throws unless at least one module status is AVAILABLE, so loggedIn is reached only
            // after login yields a usable license. If no status is AVAILABLE, the exception is
            // caught below and the UI shows the license manager.
            licenseStateManager.getLicenseStatuses().values().stream()
                    .filter(licenseStatusInformation -> licenseStatusInformation.getStatus() == LicenseStatusInformation.LicenseStatus.AVAILABLE)
                    .findFirst()
                    .orElseThrow(() -> new LicenseActivationFailedException("No license available"));
            licenseStateManager.loggedIn(selectedFlow);
        } catch (TokenExceptionUnchecked | LicenseActivationFailedException e) {
            log.warn(e.getMessage());
            licenseLog.debug(e.getMessage(), e);
            showLicenseManager(userInterface);
        }
    }

    private CheckAndInstallLicenses createCheck() {
        // The first supplier reports whether a main window exists, the function builds the install
        // wizard around the facade it receives, and the last callback opens the license manager.
        return new CheckAndInstallLicenses(executionScheduler,
                () -> UISupport.getMainFrame() != null,
                facade -> new InstallLicenseWizard(null, null, facade),
                () -> LicenseManagerAction.promptForLicense(""));
    }

    private static void showLicenseManager(LicenseUserInterface userInterface) {
        // Any user interface other than UI gets no dialog, so the failure shows up only in the
        // log.
        if (userInterface == LicenseUserInterface.UI) {
            LicenseManagerAction.promptForLicense("");
        }
    }

    private LicenseFlow selectFlow(LicenseUserInterface userInterface,
                                 LicenseSource licenseSource,
                                 LicenseFlowParameters parameters) throws LicenseActivationFailedException {
        LicenseProvider provider = licenseRegistry.getProviderFor(licenseSource);
        List<LicenseFlow> flows = provider.getLicenseFlows(userInterface, parameters);
        if (flows.isEmpty()) {
            throw new LicenseActivationFailedException("No license flows available for user interface: " + userInterface + " and license source: " + licenseSource + " with parameters: " + parameters);
        }

        // Only the first flow is used, so the order of the provider's list decides which flow
        // runs.
        return flows.get(0);
    }

    public LicenseStateManager getLicenseStateManager() {
        return licenseStateManager;
    }
}
