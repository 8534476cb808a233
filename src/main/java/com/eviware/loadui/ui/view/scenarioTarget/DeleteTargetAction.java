/*
 * Removes a load target from a scenario after the user confirms, by posting a
 * RemoveTargetFromScenarioCommand. The confirmation text gains warnings when flow controls or
 * logging items reference the target. That logic lives in the static performTargetRemoveCommand so
 * the toolbar's delete button can reuse it. Enabled state follows two rules: no removal while the
 * load test runs, and none when the target is the scenario's only one.
 */
package com.eviware.loadui.ui.view.scenarioTarget;

import com.eviware.loadui.api.events.command.targets.RemoveTargetFromScenarioCommand;
import com.eviware.loadui.api.events.notify.test.TestStoppedNotification;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadFlowContolItem;
import com.welvitro.load.facade.LoadLoggingItem;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTarget;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;

import java.awt.event.ActionEvent;

import javax.inject.Inject;
import javax.swing.AbstractAction;

import net.engio.mbassy.listener.Handler;

@ReadyApiEventHandler
public class DeleteTargetAction extends AbstractAction {

    private final static MessageSupport messages = MessageSupport.getMessages( DeleteTargetAction.class ); 

    /**
     * This is the base confirmation text; the two warning texts below are appended to it when they
     * apply.
     */
    private final static String TARGET_REMOVE_CONFIRM = messages
            .get( "DeleteTargetAction.ConfirmationDialog.RemoveSingleTarget.Text" );
    private final static String FLOW_DELETE_CONFIRM = messages.get( "DeleteTargetAction.ConfirmationDialog.FlowControlsWillBeRemoved" );
    private final static String LOG_DELETE_CONFIRM = messages.get( "DeleteTargetAction.ConfirmationDialog.LogConfigurationWillBeRemoved" );
    private final static String REMOVE_TARGET_DIALOG_CAPTION = messages
            .get( "DeleteTargetAction.ConfirmationDialog.RemoveTarget.Caption" );

    private LoadScenario loadScenario;

    private LoadTarget selectedTarget;

    ReadyApiEventBus eventBus;

    @Inject
    public DeleteTargetAction(ReadyApiEventBus eventBus, @Assisted LoadScenario scenario, @Assisted LoadTarget target) {
        super( messages.get( "TargetPopupActions.DeleteTargetAction.Caption" ) );
        this.loadScenario = scenario;
        selectedTarget = target;
        this.eventBus = eventBus;

        // Example: a stopped test with three targets leaves the action enabled, while a running
        // test or a scenario holding exactly one target disables it.
        boolean isEnabled = !loadScenario.getLoadTestFacade().isRunning();

        if( loadScenario.getLoadTargets().size() == 1 ) {
            isEnabled = false;
        }

        setEnabled( isEnabled );
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
        performTargetRemoveCommand( selectedTarget, loadScenario );
    }

    /**
     * Static so it needs no action instance, which is why it posts on the core module's bus rather
     * than an injected one.
     */
    public static void performTargetRemoveCommand( LoadTarget selectedTarget, LoadScenario loadScenario ) {

        String targetId = selectedTarget.getId();
        boolean hasLinkedFlow = false;
        boolean hasLinkedLogItems = false;
        // A flow control counts as linked when the target is its initial or its final end, and the
        // first match ends the scan.
        for( LoadFlowContolItem item : loadScenario.getFlowContols() ) {
            if( item.getInitialTarget().equals( selectedTarget ) || item.getFinalTarget().equals( selectedTarget ) ) {
                hasLinkedFlow = true;
                break;
            }
        }

        for( LoadLoggingItem item : loadScenario.getLoggingItems() ) {
            if( item.getTarget().equals( selectedTarget ) ) {
                hasLinkedLogItems = true;
                break;
            }
        }

        // Example: a target used by a flow control but by no logging item yields the base text
        // followed by the flow warning only.
        StringBuilder confirmText = new StringBuilder( TARGET_REMOVE_CONFIRM );

        if( hasLinkedFlow ) {
            confirmText.append( FLOW_DELETE_CONFIRM );
        }
        if( hasLinkedLogItems ) {
            confirmText.append( LOG_DELETE_CONFIRM );
        }

        // Declining the confirmation posts nothing.
        if( UISupport.confirm( confirmText.toString(), REMOVE_TARGET_DIALOG_CAPTION ) ) {

            ReadyApiCoreModule.getEventBus()
                    .postAsync(
                            new RemoveTargetFromScenarioCommand( loadScenario.getLoadTestFacade().getProjectId(), loadScenario, targetId ) );
        }
    }

    /**
     * Unlike the constructor, this ignores the running state and enables the action only when more
     * than one target remains.
     */
    @Handler
    public void onTestStopped( TestStoppedNotification notification ) {

        boolean isEnabledState = false;

        if( loadScenario.getLoadTargets().size() > 1 ) {
            isEnabledState = true;
        }

        setEnabled( isEnabledState );
    }

}
