/*
 * Shows a dialog where the user picks a load target for one scenario, and on confirmation posts an
 * AddTargetToScenarioCommand on the core event bus. buildContent creates the ProjectTree selector
 * that handleOk later reads, so handleOk depends on buildContent having run first.
 */
package com.eviware.loadui.ui.view.scenarioTarget;

import com.eviware.loadui.api.events.command.targets.AddTargetToScenarioCommand;
import com.eviware.loadui.ui.view.scenarioTarget.common.ProjectTree;
import com.eviware.soapui.impl.wsdl.actions.project.SimpleDialog;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTarget;
import com.welvitro.ready.core.ReadyApiCoreModule;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class AddTargetDialog extends SimpleDialog {

    /**
     * Texts come from keys scoped to this class. The description key is a format string that
     * receives the scenario name.
     */
    private final static MessageSupport messageSupport = MessageSupport.getMessages( AddTargetDialog.class );

    private LoadScenario loadScenario;

    private ProjectTree targetSelector;

    public AddTargetDialog( LoadScenario loadScenario ) {

        super( messageSupport.get( "AddTargetDialog.DialogHeader" ), String.format( messageSupport.get( "AddTargetDialog.DialogDescriptionFormat" ), loadScenario.getName() ), "",
                true );
        this.loadScenario = loadScenario;
    }

    @Override
    protected Component buildContent() {
        try {

            JPanel contentPanel = new JPanel( new MigLayout( "wrap 1, ins 8", "[grow, fill]" ) );

            JLabel label = new JLabel( messageSupport.get( "AddTargetDialog.targetLabel.text" ) );
            contentPanel.add( label );

            loadScenario.getAvailableTargets();
            targetSelector = new ProjectTree( loadScenario, null );
            add( targetSelector );

            // Keeps the selector's tooltip in step with its selection. It shows the new value's
            // text when something is selected, and the component's own text when the selection is
            // cleared to null.
            targetSelector.addPropertyChangeListener( "selectedItem", new PropertyChangeListener() {
                @Override
                public void propertyChange( PropertyChangeEvent evt ) {
                    try {
                        JButton targetSelector = ( JButton )evt.getSource();
                        String tooltipText = evt.getNewValue() != null ? evt.getNewValue().toString() : targetSelector.getText();
                        targetSelector.setToolTipText( tooltipText );
                    }
                    catch( Throwable t ) {
                        t.printStackTrace();
                    }
                }
            } );

            contentPanel.add( targetSelector );

            return contentPanel;
        }
        catch( Throwable t ) {
            t.printStackTrace();
            return null;
        }
    }

    @Override
    protected boolean handleOk() {

        LoadTarget selectedTarget = targetSelector.getSelectedTarget();

        // With nothing selected, an error message is shown and false is returned, so no command is
        // posted.
        if( selectedTarget == null ) {
            UISupport.showErrorMessage( messageSupport.get( "AddTargetDialog.SelectTargetFromList.Message" ) );
            return false;
        }

        // The command carries the project id from the scenario's facade, the scenario and the
        // target. It is posted asynchronously, so the target may not be added yet when true is
        // returned.
        ReadyApiCoreModule.getEventBus().postAsync(
                new AddTargetToScenarioCommand( loadScenario.getLoadTestFacade().getProjectId(), loadScenario, selectedTarget ) );

        return true;
    }
}
