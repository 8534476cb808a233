/*
 * Toolbar action that adds a scenario to the selected load test. It shows a name dialog built on
 * the test's facade. If a name is chosen, it posts an asynchronous create command carrying the
 * project item id and that name. Event handlers turn the action off while the selected test runs
 * and back on when it stops. Each selection change also resets the enabled state from the facade's
 * running flag.
 */
package com.eviware.loadui.ui.actions.toolbar;

import com.eviware.loadui.api.events.command.scenario.LoadScenarioCreateCommand;
import com.eviware.loadui.api.events.notify.test.TestStartedNotification;
import com.eviware.loadui.api.events.notify.test.TestStoppedNotification;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.google.inject.Inject;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.load.impl.LoadUITestUtils;
import com.welvitro.loadui.view.scenario.SelectScenarioNameDialog;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.ui.actions.toolbar.AbstractToolBarAction;

import net.engio.mbassy.listener.Handler;

@ReadyApiEventHandler
public class NewLoadUITestScenarioAction extends AbstractToolBarAction<LoadTestModelItem> {
	private final LoadUITestUtils loadUITestUtils;
	private final ReadyApiEventBus eventBus;

	private final static MessageSupport messages = MessageSupport.getMessages(NewLoadUITestScenarioAction.class);
	/**
	 * The dialog title and description are read once, when the class is loaded.
	 */
	private final static String DIALOG_TITLE = messages.get("NewLoadUITestScenarioAction.dialogTitle");
	private final static String DIALOG_DESCRIPTION = messages.get("NewLoadUITestScenarioAction.dialogDescription");

	@Inject
	public NewLoadUITestScenarioAction(LoadUITestUtils loadUITestUtils, ReadyApiEventBus eventBus) {
		super(messages.get("NewLoadUITestScenarioAction.Name"), messages.get("NewLoadUITestScenarioAction.Description"),
				LoadTestModelItem.class);
		this.loadUITestUtils = loadUITestUtils;
		this.eventBus = eventBus;
	}

	@Override
	public void perform(LoadTestModelItem target, Object param) {
		LoadTestFacade loadTestFacade = loadUITestUtils.asLoadUITest(target).getLoadTestFacade();
		SelectScenarioNameDialog dialog = new SelectScenarioNameDialog(loadTestFacade, DIALOG_TITLE, DIALOG_DESCRIPTION);
		UISupport.showDialog(dialog);

		// A null value means no name was chosen, so no command is posted.
		if (dialog.getValue() != null) {
		    // Only the project item id and the chosen name travel in the command, and creation
		    // happens asynchronously.
		    eventBus.postAsync( new LoadScenarioCreateCommand( loadTestFacade.getProjectItem().getId(),
		            dialog.getValue() ) );
		}
	}

	@Handler
	public void onTestStarted(TestStartedNotification notification) {
		// With no selected target the notification is ignored. Otherwise only a canvas item in the
		// selected test's scene disables the action.
		LoadTestModelItem modelItem = getTargetModelItem();
		if (modelItem != null) {
			LoadTestFacade loadTestFacade = loadUITestUtils.asLoadUITest(modelItem).getLoadTestFacade();
			if (loadTestFacade.isMySceneItem(notification.getCanvasItemId())) {
				setEnabled(false);
			}
		}
	}

	@Handler
	public void onTestStopped(TestStoppedNotification notification) {
		LoadTestModelItem modelItem = getTargetModelItem();
		if (modelItem != null) {
			LoadTestFacade loadTestFacade = loadUITestUtils.asLoadUITest(modelItem).getLoadTestFacade();
			// Stopped notifications are matched on the source item id, while started ones use the
			// canvas item id.
			if (loadTestFacade.isMySceneItem(notification.getSourceItemId())) {
				setEnabled(true);
			}
		}

	}

	@Override
	public void updateSelectedModelItem(ModelItemSelectionMessage selectionMessage) {
		// The base update runs first, so the target looked up below is the newly selected item.
		super.updateSelectedModelItem(selectionMessage);
		LoadTestModelItem target = getTargetModelItem();
		// With no target, the enabled state is left as the base update set it.
		if (target != null) {
			LoadTestFacade selectedLoadTestFacade = loadUITestUtils.asLoadUITest(target).getLoadTestFacade();
			if (selectedLoadTestFacade.isRunning()) {
				setEnabled(false);
			} else {
				setEnabled(true);
			}

		}
	}
}
