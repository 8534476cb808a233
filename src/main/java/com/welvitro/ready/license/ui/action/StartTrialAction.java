/*
 * Exposes trial start as a license-update action by delegating each call to a new
 * SlmStartTrialAction built from the injected facade. It also defines the Parameters value passed
 * to that delegate.
 */
package com.welvitro.ready.license.ui.action;

import com.eviware.soapui.model.workspace.Workspace;
import com.welvitro.ready.license.LicenseFacade;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.slm.SlmMessages;

import jakarta.inject.Inject;

import java.net.URL;
import java.util.List;
import java.util.Objects;

public class StartTrialAction extends AbstractLicenseUpdateAction {
	private final LicenseFacade licenseFacade;

	@Inject
	public StartTrialAction(LicenseFacade licenseFacade) {
		super("Start Trial", SlmMessages.START_TRIAL_ACTION_DESCRIPTION);
		this.licenseFacade = Objects.requireNonNull(licenseFacade);
	}

	@Override
	public void perform(Workspace target, Object param) {
		// A fresh delegate per call keeps no state between trials. The param must be a Parameters
		// instance, because the delegate casts it.
		SlmStartTrialAction slmStartTrialAction = new SlmStartTrialAction(licenseFacade);
		slmStartTrialAction.perform(target, param);
	}

	/**
	 * Holds the modules to try plus an optional download URL and key in final fields. The shorter
	 * constructors chain to the full one with null for the values they omit.
	 */
	public static class Parameters {
		private final List<LicensedModule> selectedModules;
		private final URL urlToDownloadTrial;
		private final String downloadKey;

		public Parameters(List<LicensedModule> selectedModules) {
			this(selectedModules, null);
		}

		public Parameters(List<LicensedModule> selectedModules, URL urlToDownloadTrial) {
			this(selectedModules, urlToDownloadTrial, null);
		}

		public Parameters(List<LicensedModule> selectedModules, URL urlToDownloadTrial, String downloadKey) {
			this.selectedModules = selectedModules;
			this.urlToDownloadTrial = urlToDownloadTrial;
			this.downloadKey = downloadKey;
		}

		public URL getUrlToDownloadTrial() {
			return urlToDownloadTrial;
		}

		public String getDownloadKey() {
			return downloadKey;
		}

		public List<LicensedModule> getSelectedModules() {
			return selectedModules;
		}
	}
}
