/*
 * A single toolbar button that starts the selected load test when it is idle and stops it when it
 * is running. Started and completed notifications switch its icon, name and description between
 * the stop and run forms. They also log a notification message, but only when they concern the
 * selected test. Selection changes recompute the form from the facade's running flag. The test
 * event manager is fetched lazily, on the first logged message.
 */
package com.eviware.loadui.ui.actions.toolbar;

import com.eviware.loadui.api.events.notify.test.TestCompletedNotification;
import com.eviware.loadui.api.events.notify.test.TestStartedNotification;
import com.eviware.loadui.api.testevents.MessageLevel;
import com.eviware.loadui.api.testevents.TestEventManager;
import com.eviware.loadui.util.BeanInjector;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.model.load.LoadTestScenarioModelItem;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.support.MessageSupport;
import com.google.inject.Inject;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.load.impl.LoadUITestUtils;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.ui.actions.toolbar.AbstractToolBarAction;

import net.engio.mbassy.listener.Handler;

@ReadyApiEventHandler
public class RunAndStopLoadUITestAction extends AbstractToolBarAction<LoadTestModelItem> {
	private final static MessageSupport messages = MessageSupport.getMessages( RunAndStopLoadUITestAction.class );

	private final LoadUITestUtils loadUITestUtils;
	private final ReadyApiEventBus eventBus;

	/**
	 * Filled lazily by getTestEventManager and read only through that method.
	 */
	private TestEventManager testEventManager;

	@Inject
	public RunAndStopLoadUITestAction( LoadUITestUtils loadUITestUtils, ReadyApiEventBus eventBus ) {
		super( messages.get( "RunAndStopLoadUITestAction.Name" ), messages
				.get( "RunAndStopLoadUITestAction.Description" ), LoadTestModelItem.class );
		this.loadUITestUtils = loadUITestUtils;
		this.eventBus = eventBus;
	}

	@Override
	public void perform( LoadTestModelItem target, Object param ) {
		// perform chooses start or stop from the facade's running flag. The label is not changed
		// here but by the notification handlers.
		LoadTestFacade loadTestFacade = loadUITestUtils.asLoadUITest( target ).getLoadTestFacade();
		if( loadTestFacade != null ) {
			if( !loadTestFacade.getRunning() ) {
				loadTestFacade.startTest();
			}
			else {
				loadTestFacade.stopTest();
			}
		}
	}

	private TestEventManager getTestEventManager() {
		// Fetched from BeanInjector on first use and cached; a null result is looked up again on
		// the next call.
		if( testEventManager == null )
			testEventManager = BeanInjector.getBean( TestEventManager.class );
		return testEventManager;
	}

	@Handler
	public void onLoadUTestStartMessage( TestStartedNotification message ) {
		LoadTestModelItem modelItem = getTargetModelItem();
		if( modelItem != null ) {
			LoadTestFacade selectedLoadTestFacade = loadUITestUtils.asLoadUITest( getTargetModelItem() )
					.getLoadTestFacade();
			// Only a started canvas item in the selected test's scene switches the button to its
			// stop form, so runs of other tests leave it unchanged.
			if( selectedLoadTestFacade != null && selectedLoadTestFacade.isMySceneItem( message.getCanvasItemId() ) ) {
				setStopLabel();
				getTestEventManager().logMessage(
						MessageLevel.NOTIFICATION,
						messages.get( "RunAndStopLoadUITestAction.StartedLoadTest" ) + " "
								+ selectedLoadTestFacade.getTitle() );

			}
		}
	}

	private void setStopLabel() {
		this.setIconPath( "/stop_toolbar_icon.png" );
		setName( messages.get( "RunAndStopLoadUITestAction.StopLabel" ) );
		setDescription( messages.get( "RunAndStopLoadUITestAction.StopDescription" ) );
	}

	@Handler
	public void onLoadUITestStopMessage( TestCompletedNotification message ) {
		LoadTestModelItem modelItem = getTargetModelItem();
		if( modelItem != null ) {
			LoadTestFacade selectedLoadTestFacade = loadUITestUtils.asLoadUITest( modelItem ).getLoadTestFacade();
			// Completion is matched by project id rather than by scene item. A match switches the
			// button back to its run form and logs the test's title.
			if( selectedLoadTestFacade != null && selectedLoadTestFacade.isMyProject( message.getProjectId() ) ) {
				setStartLabel();
				getTestEventManager().logMessage(
						MessageLevel.NOTIFICATION,
						messages.get( "RunAndStopLoadUITestAction.StoppedLoadTest" ) + " "
								+ selectedLoadTestFacade.getTitle() );
			}
		}
	}

	private void setStartLabel() {
		this.setIconPath( "/start_toolbar_icon.png" );
		setName( messages.get( "RunAndStopLoadUITestAction.RunLabel" ) );
		setDescription( messages.get( "RunAndStopLoadUITestAction.RunDescription" ) );
	}

	@Override
	public void updateSelectedModelItem( ModelItemSelectionMessage selectionMessage ) {
		ModelItem selected = selectionMessage.getItemSelected();
		// Selecting a test step returns before the base update, leaving the current target and
		// label as they were.
		if( selected instanceof TestStep )
			return;
		super.updateSelectedModelItem( selectionMessage );
		LoadTestModelItem target = getTargetModelItem();
		if( target != null ) {
			LoadTestFacade selectedLoadTestFacade = loadUITestUtils.asLoadUITest( target ).getLoadTestFacade();

			if( selectedLoadTestFacade.isRunning() ) {
				setStopLabel();
			}
			else {
				setStartLabel();
			}
		}
		else {
			// With no load test selected, the button shows the run form.
			setStartLabel();
		}
		// A scenario selection disables the action after the label is set. This method never
		// enables it again, so re-enabling depends on the base selection update.
		if( selected instanceof LoadTestScenarioModelItem ) {
			setEnabled( false );
		}
	}
}
