/*
 * Renames a load-test scenario from its model item. It looks up the scenario bound to the item and
 * asks the user for a new name. It then posts an asynchronous update command for the scenario's
 * "name" property and renames the model item directly.
 */
package com.eviware.loadui.ui.actions.scenario;

import com.eviware.loadui.api.events.command.scenario.LoadScenarioUpdateCommand;
import com.eviware.loadui.ui.view.scenario.ScenarioView;
import com.eviware.soapui.model.load.LoadTestScenarioModelItem;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.google.inject.Inject;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.impl.LoadUITestUtils;
import com.welvitro.ready.core.ReadyApiCoreModule;

@ActionConfiguration( targetType = LoadTestScenarioModelItem.class )
public class RenameLoadUITestScenarioAction extends AbstractSoapUIAction<LoadTestScenarioModelItem> {
    private static MessageSupport messages = MessageSupport.getMessages( RenameLoadUITestScenarioAction.class );

    private final LoadUITestUtils loadUITestUtils;

    @Inject
    public RenameLoadUITestScenarioAction( LoadUITestUtils loadUITestUtils ) {
        super( messages.get( "RenameLoadUITestScenarioAction.Name" ), messages
                .get( "RenameLoadUITestScenarioAction.Description" ) );
        this.loadUITestUtils = loadUITestUtils;
    }

    @Override
    public void perform( LoadTestScenarioModelItem target, Object param ) {
        LoadScenario scenario = loadUITestUtils.scenarioByModelItem( target );
        // When no scenario is bound to the model item, the action does nothing at all.
        if( scenario != null ) {
            String name = ScenarioView.selectNameForScenario( scenario );
            // A null result or a name equal to the current one ends the action before anything is
            // posted, so an unchanged name never produces an update command.
            if( name == null || name.equals( target.getName() ) )
                return;

            // The command is posted asynchronously, so the model item below is renamed at once
            // without waiting for the scenario update to be handled.
            ReadyApiCoreModule.getEventBus().postAsync( new LoadScenarioUpdateCommand( scenario, "name", name ) );

            target.setName( name );
        }
    }
}
