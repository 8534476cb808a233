/*
 * Supplies the buttons of a scenario's targets toolbar: add a target, optionally add a loop,
 * delete the selection, and move a target up or down. Selection and target-count changes arrive
 * through onTargetSelected, onTargetUnSelected and onTargetCountChanged. Each action computes its
 * own enabled state in isEnabled from the shared selectedTarget and the scenario's target list.
 * Start and stop notifications for this scenario's test freeze and unfreeze all actions through
 * testIsRun, and commands go out asynchronously on the core event bus.
 */
package com.eviware.loadui.ui.view.scenarioTarget;

import com.eviware.loadui.api.events.command.targets.MoveTargetToPositionCommand;
import com.eviware.loadui.api.events.command.targets.RemoveLoopFromScenarioCommand;
import com.eviware.loadui.api.events.notify.test.TestStartedNotification;
import com.eviware.loadui.api.events.notify.test.TestStoppedNotification;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.google.inject.Inject;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTarget;
import com.welvitro.load.facade.impl.flow.LoadLoopFlowControlItem;
import com.welvitro.loadui.view.AddLoopDialog;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.ui.actions.toolbar.AbstractToolBarAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

import net.engio.mbassy.listener.Handler;

@ReadyApiEventHandler
public class TargetsToolbarActions extends AbstractToolBarAction<LoadTestModelItem> {

    /**
     * SIMPLE toolbars get four actions. EXTENDED adds the loop action as a fifth, right after the
     * add-target action, which shifts the indices used by getAction.
     */
    public enum ToolbarKind {
        SIMPLE, EXTENDED
    }

    private static MessageSupport messages = MessageSupport.getMessages( TargetsToolbarActions.class );

    private LoadScenario loadScenario;

    /**
     * The actions act on it only when it is a LoadTarget or a LoadLoopFlowControlItem; null means
     * nothing is selected.
     */
    private Object selectedTarget;

    private List<Action> actions;

    /**
     * Set and cleared only by the start and stop handlers below, and only for tests whose item
     * belongs to this scenario's facade.
     */
    private boolean testIsRun = false;

    @Inject
    public TargetsToolbarActions(LoadScenario scenario, LoadTarget selectedTarget, ToolbarKind toolbarKind) {

        super( messages.get( "TargetsToolbarActions.Title" ), messages.get( "TargetsToolbarActions.Description" ),
                LoadTestModelItem.class );
        this.loadScenario = scenario;
        this.selectedTarget = selectedTarget;

        actions = new ArrayList<Action>();

        actions.add( new NewTargetAction() );
        if( toolbarKind == ToolbarKind.EXTENDED ) {
            actions.add( new AddLoopAction() );
        }
        actions.add( new DeleteTargetToolbarAction() );
        actions.add( new MoveTargetUpAction( loadScenario ) );
        actions.add( new MoveTargetDownAction( loadScenario ) );
    }

    /**
     * Does nothing; the work is done by the individual actions returned from getAction.
     */
    @Override
    public void perform( LoadTestModelItem target, Object param ) {
    }

    @Handler
    public void onTestStarted( TestStartedNotification notification ) {
        LoadTestModelItem targetModelItem = getTargetModelItem();

        // Notifications for other scenarios' items are ignored.
        if( loadScenario.getLoadTestFacade().isMySceneItem( notification.getCanvasItemId() ) ) {
            // While testIsRun is set, every isEnabled returns the stored flag, so the setEnabled
            // calls below decide the state.
            testIsRun = true;

            for( int i = 0; i < actions.size(); i++ ) {
                getAction( i ).setEnabled( false );
            }

            return;
        }
    }

    @Handler
    public void onTestStopped( TestStoppedNotification notification ) {
        LoadTestModelItem targetModelItem = getTargetModelItem();
        // setEnabled(true) mainly fires the change that makes buttons ask again. With testIsRun
        // cleared, each isEnabled then recomputes its real state, so an action can still report
        // disabled.
        if( loadScenario.getLoadTestFacade().isMySceneItem( notification.getSourceItemId() ) ) {
            testIsRun = false;
            for( int i = 0; i < actions.size(); i++ ) {
                getAction( i ).setEnabled( true );
            }
            return;
        }
    }

    public int getActionCount() {
        return actions.size();
    }

    public Action getAction( int index ) {
        return actions.get( index );
    }

    /**
     * Clears the selection when nothing was selected, when null is passed, or when the passed
     * object is the selected one (compared by identity). Any other object is handed on as the new
     * selection.
     */
    public void onTargetUnSelected( Object target ) {
        Object unSelectedTarget = target;
        if( selectedTarget == null || target == null || selectedTarget == target ) {
            unSelectedTarget = null;
        }
        onTargetSelected( unSelectedTarget );
    }

    public void onTargetSelected( Object target ) {
        selectedTarget = target;

        // AbstractAction fires an enabled change only when the stored value changes. Setting the
        // opposite and then the computed value therefore fires at least one event, prompting
        // listeners such as bound buttons to call isEnabled again.
        for( Action action : actions ) {
            boolean enabled = action.isEnabled();
            action.setEnabled( !enabled );
            action.setEnabled( enabled );
        }
    }

    public void onTargetCountChanged() {
        // Uses the same double toggle as onTargetSelected, for when targets were added or removed.
        for( Action action : actions ) {
            boolean enabled = action.isEnabled();
            action.setEnabled( !enabled );
            action.setEnabled( enabled );
        }
    }

    private class NewTargetAction extends AbstractAction {

        public NewTargetAction() {

            super( null, UISupport.createImageIcon( "/add.png" ) );
            putValue( SHORT_DESCRIPTION, messages.get( "TargetsToolbarActions.AddTargetButton.Description" ) );
        }

        public void actionPerformed( ActionEvent e ) {

            ChangeTargetDialog dialog = new ChangeTargetDialog( loadScenario, ReadyApiCoreModule.getEventBus() );
            dialog.setVisible( true );

        }

        @Override
        public boolean isEnabled() {
            // With no targets, the add button stays enabled without a license check; otherwise a
            // loadUI license is needed.
            if( testIsRun ) {
                return enabled;
            }

            if( loadScenario.getLoadTargets().size() == 0 ) {
                return true;
            }

            if( isLicenseOk() ) {
                return true;
            }

            return false;
        }
    }

    private class DeleteTargetToolbarAction extends AbstractAction {

        public DeleteTargetToolbarAction() {

            super( null, UISupport.createImageIcon( "/delete.png" ) );
            putValue( SHORT_DESCRIPTION, messages.get( "TargetsToolbarActions.DeleteTargetButton.Description" ) );
        }

        public void actionPerformed( ActionEvent arg ) {

            // A target goes through the same confirmation as DeleteTargetAction. A loop gets its
            // own confirmation and is removed by id. Any other selection does nothing.
            if( selectedTarget instanceof LoadTarget ) {
                DeleteTargetAction.performTargetRemoveCommand( ( LoadTarget )selectedTarget, loadScenario );
            }
            else if( selectedTarget instanceof LoadLoopFlowControlItem ) {

                if( UISupport.confirm( messages.get( "DeleteTargetAction.ConfirmationDialog.RemoveLoop.Text" ),
                        messages.get( "DeleteTargetAction.ConfirmationDialog.RemoveLoop.Caption" ) ) ) {

                    String loopId = ( ( LoadLoopFlowControlItem )selectedTarget ).getId();
                    ReadyApiCoreModule.getEventBus().postAsync(
                            new RemoveLoopFromScenarioCommand( loadScenario.getLoadTestFacade().getProjectId(), loadScenario, loopId ) );
                }
            }

        }

        @Override
        public boolean isEnabled() {
            if( testIsRun ) {
                return enabled;
            }

            // Order matters: null disables, and a selected loop always enables. Any other
            // selection needs more than one target, so the last target cannot be removed.
            if( selectedTarget == null ) {
                return false;
            }

            if( selectedTarget instanceof LoadLoopFlowControlItem ) {
                return true;
            }

            if( loadScenario.getLoadTargets().size() > 1 ) {
                return true;
            }

            return false;
        }
    }

    /**
     * Shared by the up and down buttons: moveUp picks the direction, and scenario is the list
     * whose order is changed.
     */
    private abstract class MoveTargetAction extends AbstractAction {

        protected boolean moveUp = false;
        protected LoadScenario scenario;

        protected MoveTargetAction(boolean isMoveUp, LoadScenario scenario, String actionDescription, String iconPath) {

            super( null, UISupport.createImageIcon( iconPath ) );
            this.moveUp = isMoveUp;
            this.scenario = scenario;
            putValue( SHORT_DESCRIPTION, actionDescription );
        }

        public void actionPerformed( ActionEvent e ) {

            if( selectedTarget != null && ( selectedTarget instanceof LoadTarget ) ) {
                // Example: the target at index 2 is sent to position 1 when moving up and to
                // position 3 when moving down.
                int nextTargetIndex = scenario.getTargetIndex( ( LoadTarget )selectedTarget );
                nextTargetIndex = ( moveUp ) ? nextTargetIndex - 1 : nextTargetIndex + 1;
                ReadyApiCoreModule.getEventBus().postAsync(
                        new MoveTargetToPositionCommand( scenario, ( ( LoadTarget )selectedTarget ).getId(), nextTargetIndex ) );
            }

        }

        @Override
        public boolean isEnabled() {

            if( testIsRun ) {
                return enabled;
            }

            if( !( selectedTarget instanceof LoadTarget ) ) {
                return false;
            }

            // A target not found in the scenario (index below zero) disables both directions.
            // Example with three targets: index 0 can only move down, index 2 only up, and index 1
            // both ways.
            int targetCount = scenario.getLoadTargets().size();
            int targetIndex = scenario.getTargetIndex( ( LoadTarget )selectedTarget );
            if( targetIndex < 0 ) {
                return false;
            }

            if( moveUp ) {
                if( targetIndex > 0 ) {
                    return true;
                }
                return false;
            }

            if( targetIndex < targetCount - 1 ) {
                return true;
            }

            return false;
        }
    }

    private class MoveTargetUpAction extends MoveTargetAction {

        public MoveTargetUpAction(LoadScenario scenario) {

            super( true, scenario, messages.get( "TargetsToolbarActions.MoveTargetUpButton.Description" ), "/arrow_up.png" );
        }
    }

    private class MoveTargetDownAction extends MoveTargetAction {

        public MoveTargetDownAction(LoadScenario scenario) {

            super( false, scenario, messages.get( "TargetsToolbarActions.MoveTargetDownButton.Description" ), "/arrow_down.png" );
        }
    }

    private class AddLoopAction extends AbstractAction {

        public AddLoopAction() {
            super( null, UISupport.createImageIcon( "/loadui-loop.png" ) );
            putValue( SHORT_DESCRIPTION, messages.get( "TargetsToolbarActions.AddLoopAction.Description" ) );
        }

        public void actionPerformed( ActionEvent e ) {
            AddLoopDialog addLoopDialog = new AddLoopDialog( loadScenario, messages.get( "AddLoopDialog.Title" ),
                    messages.get( "TargetsToolbarActions.AddLoopAction.Description" ), "/loadui_ng/configure/targets/loops",
                    messages.get( "TargetsToolbarActions.AddLoopAction.HelpLinkName" ) );
            addLoopDialog.setVisible( true );
        }

        @Override
        public boolean isEnabled() {

            // Outside a test run, the loop button depends only on the license, not on the
            // selection.
            if( testIsRun ) {
                return enabled;
            }

            if( isLicenseOk() ) {
                return true;
            }
            return false;
        }
    }

    /**
     * Shared by the add-target and add-loop buttons; it asks the license service about the loadUI
     * module.
     */
    private boolean isLicenseOk() {
        return LicenseManagerServiceFactory.isValidLicensePresentForAtLeastOneModule( LicensedModule.loadUI );
    }

}
