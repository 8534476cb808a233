/*
 * Toolbar action that builds a report for a load test. After a license check it fills report data
 * from the test's statistics providers, then hands the test's report object to a generic report
 * action. It listens on the event bus for test start and stop notifications and turns itself off
 * and on again when they concern the selected test's project. Its overridden getTargetModelItem
 * offers the selected test only when the test's project item reports completed.
 */
package com.eviware.loadui.ui.actions.toolbar;

import com.eviware.loadui.api.events.notify.test.TestStartedNotification;
import com.eviware.loadui.api.events.notify.test.TestStoppedNotification;
import com.eviware.loadui.api.model.CanvasItem;
import com.eviware.loadui.api.reporting.LoadUIReportFiller;
import com.eviware.loadui.api.statistics.StatisticListProvider;
import com.eviware.loadui.impl.reporting.LoadUIReportFillerImpl;
import com.eviware.soapui.SoapUI;
import com.eviware.soapui.config.LoadUITestConfig;
import com.eviware.soapui.impl.wsdl.actions.testcase.CreateReportAction;
import com.eviware.soapui.loadui.LoadUITestPro;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.welvitro.load.LoadUITest;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.load.impl.LoadUITestUtils;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.core.utils.TargetProviderUtil;
import com.welvitro.ready.license.ui.action.EnterMissingLicenseAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.ui.actions.toolbar.AbstractToolBarAction;

import net.engio.mbassy.listener.Handler;

@ActionConfiguration(targetType = LoadTestModelItem.class)
@ReadyApiEventHandler
public class CreateLoadUITestReportAction extends AbstractToolBarAction<LoadUITestPro> {
	private final static MessageSupport messages = MessageSupport.getMessages(CreateLoadUITestReportAction.class);

	private final LoadUITestUtils loadUITestUtils;
	private final LicenseManagerService licenseManagerService;

	@Inject
	public CreateLoadUITestReportAction(LoadUITestUtils loadUITestUtils,
			@Named("LoadUI")LicenseManagerService licenseManagerService) {
		super(messages.get("CreateLoadUITestReportAction.Name"), messages.get("CreateLoadUITestReportAction.Description"), LoadUITestPro.class);


		this.loadUITestUtils = loadUITestUtils;
		this.licenseManagerService = licenseManagerService;
	}

	@Override
	public void perform(LoadUITestPro loadUITest, Object param) {
		// The method returns here, before the cursor is changed, when no license is present and
		// the prompt does not supply one.
		if (!EnterMissingLicenseAction.promptForLicenseIfNotPresent(LicensedModule.loadUI)) {
			return;
		}

		// The hourglass set here is reset in the finally block on every path, including the early
		// return after a failed fill.
		UISupport.setHourglassCursor();

		try {
			LoadUIReportFiller reportFiller = new LoadUIReportFillerImpl(licenseManagerService);

			try {
				LoadTestFacade loadTestFacade = loadUITestUtils.asLoadUITest(loadUITest).getLoadTestFacade();
				// The facade's properties map is expected to hold a StatisticListProvider under
				// the key "Statistics". A missing entry or a value of another type fails inside
				// this try and is handled by the catch below.
				StatisticListProvider provider = (StatisticListProvider) loadTestFacade.getProperties()
						.get("Statistics");
				reportFiller.fillTestReport(provider.getStatisticsProviders(), loadTestFacade);
			} catch (Exception e) {
				// A fill failure is shown to the user and ends the action, so the report action
				// below only runs after a successful fill.
				UISupport.showErrorMessage(e.getMessage());
				return;
			}

			CreateReportAction reportAction = new CreateReportAction(loadUITest.getTestReport(), LicensedModule.loadUI);

			reportAction.actionPerformed(null);
		} catch (Throwable t) {
			// Any other throwable, including one from the report action, is only logged and is not
			// shown.
			SoapUI.logError(t);
		} finally {
			UISupport.resetCursor();
		}
	}

	@Handler
	public void handlTestStarted(TestStartedNotification notification) {
		// The action is disabled while the matching test runs and enabled again by the stop
		// handler below.
		if (isMyNotification(notification.getCanvasItem())) {
			setEnabled(false);
		}
	}

	@Handler
	public void handlTestStopped(TestStoppedNotification notification) {
		if (isMyNotification(notification.getCanvasItem())) {
			setEnabled(true);
		}
	}

	/**
	 * Matches a notification to the selected test by comparing the project id of the notifying
	 * canvas item with the project id stored in the test's config. It uses the unfiltered lookup,
	 * so the match does not depend on the completed check, and it returns false when nothing is
	 * selected.
	 */
	private boolean isMyNotification(CanvasItem canvasItem) {
		String canvasItemId = canvasItem.getProject().getId();
		LoadTestModelItem testItem = getTargetModelItemEvenIfNotCompleted();
		if (testItem != null) {
			// The cast assumes the selected item's config is a LoadUITestConfig.
			String myItemId = ((LoadUITestConfig) ((testItem).getConfig())).getLoaduiProject().getId();
			return canvasItemId.equals(myItemId);
		}
		return false;
	}

	/**
	 * Resolves the selected model item to the target class without applying the completion filter
	 * from getTargetModelItem.
	 */
	private LoadUITestPro getTargetModelItemEvenIfNotCompleted() {
		return (LoadUITestPro) TargetProviderUtil.getModelItemForType(selectedModelItem, targetClass);
	}

	/**
	 * Returns the selected test only when it converts to a test whose project item reports
	 * completed. Otherwise it returns null: an unconvertible item gives false and so null, and a
	 * test that has not completed gives null as well.
	 */
	@Override
	public LoadUITestPro getTargetModelItem() {
		LoadUITestPro target = getTargetModelItemEvenIfNotCompleted();
		if (target != null) {
            LoadUITest loadUITest = loadUITestUtils.asLoadUITest(target);
			boolean testCompleted = loadUITest != null
					&& loadUITest.getLoadTestFacade().getProjectItem().isCompleted();
			target = testCompleted ? target : null;
		}
		return target;
	}
}
