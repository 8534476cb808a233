/*
 * Starts an online trial. It logs in through the license facade with a trial flow, asks every
 * license manager to fetch its license, then sends an install analytics event for each manager
 * whose license is valid and a trial. The argument must be a StartTrialAction.Parameters.
 */
package com.welvitro.ready.license.ui.action;

import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.welvitro.ready.license.LicenseFacade;
import com.welvitro.ready.license.LicenseUserInterface;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.analytics.ReadyApiLicenseAnalytics;
import com.welvitro.ready.license.slm.LicenseManagerService;
import com.welvitro.ready.license.slm.ModuleLicenseInfo;
import com.welvitro.ready.license.slm.SlmMessages;
import com.welvitro.ready.license.slm.SlmProduct;
import com.welvitro.ready.license.slm.saas.trial.TrialLicenseFlowParameters;
import com.welvitro.ready.license.ui.wizard.install.LicenseSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class SlmStartTrialAction extends AbstractSoapUIAction<Workspace> {
	private final static Logger logger = LogManager.getLogger(SlmStartTrialAction.class);
	private static final String NO_KEY = "";
	private final LicenseFacade licenseFacade;

	public SlmStartTrialAction(LicenseFacade licenseFacade) {
		super("Start Trial", SlmMessages.START_TRIAL_ACTION_DESCRIPTION);
		this.licenseFacade = Objects.requireNonNull(licenseFacade);
	}

	/**
	 * The event carries the current time in epoch milliseconds as text. Any exception is caught
	 * and only its message logged, so analytics trouble does not interrupt the trial flow.
	 */
	private static void sendInstallSlmLicenseEvent(ModuleLicenseInfo licenseInfo) {
		try {
			ReadyApiLicenseAnalytics readyApiLicenseAnalytics = ReadyApiLicenseAnalytics.getInstance();
			String activationTimeString = String.valueOf(System.currentTimeMillis());
			readyApiLicenseAnalytics.trackEvent(ReadyApiActions.INSTALL_SLM_LICENSE.getActionName(), licenseInfo, activationTimeString, null);
		} catch (Exception exception) {
			logger.error(exception.getMessage());
		}
	}

	@Override
	public void perform(Workspace target, Object param) {
		StartTrialAction.Parameters parameter = (StartTrialAction.Parameters) param;
		// Copied into a new list so the removals below leave the caller's list unchanged; a null
		// param fails here.
		List<LicensedModule> unlicensedModules = new ArrayList<>(parameter.getSelectedModules());

		// drop modules that have no SLM product
		for (int i = unlicensedModules.size() - 1; i >= 0; i--) {
			// The loop walks backwards, so remove(i) only shifts entries that have already been
			// visited and no index is skipped.
			LicensedModule licensedModule = unlicensedModules.get(i);
			if (licensedModule.getSlmProduct() == SlmProduct.None) {
				unlicensedModules.remove(i);
			}
		}

		// Each manager's getLicense runs after this login and before the filters, so the filters
		// see managers that have just fetched their license.
		licenseFacade.login(LicenseUserInterface.UI, LicenseSource.ONLINE, new TrialLicenseFlowParameters(NO_KEY));
		licenseFacade.getLicenseStateManager().getLicenseManagers().forEach(LicenseManagerService::getLicense);
		// Example: with two managers, one holding a valid trial and the other a valid non-trial
		// license, exactly one event is sent.
		licenseFacade.getLicenseStateManager().getLicenseManagers().stream()
				.filter(LicenseManagerService::isLicenseValid)
				.filter(LicenseManagerService::isTrial)
				.forEach(manager -> sendInstallSlmLicenseEvent(manager.getLicenseInfo()));
	}
}
