/*
 * Renames a load test. It refuses while the test's facade reports the test running. Otherwise it
 * prompts with the current name as the default and writes the answer to the model item.
 */
package com.eviware.loadui.ui.actions.loaduitest;

import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.google.inject.Inject;
import com.welvitro.load.LoadUITest;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.load.impl.LoadUITestUtils;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;

@ActionConfiguration( targetType = LoadTestModelItem.class )
public class RenameLoadUITestAction extends AbstractSoapUIAction<LoadTestModelItem>
{
    private static final MessageSupport messages = MessageSupport.getMessages( RenameLoadUITestAction.class );

    private final ReadyApiEventBus eventBus;
    private final LoadUITestUtils loadUITestUtils;

    @Inject
    public RenameLoadUITestAction( LoadUITestUtils loadUITestUtils,
                                   ReadyApiEventBus eventBus )
    {
        super( messages.get( "RenameLoadUITestAction.Name" ),  messages.get( "RenameLoadUITestAction.Description"));
        this.loadUITestUtils = loadUITestUtils;
        this.eventBus = eventBus;
    }

    @Override
    public void perform( LoadTestModelItem loadTest, Object param )
    {
        // The model item is converted to a loaded test only to reach its facade for the running
        // check.
        LoadUITest loadUITest = loadUITestUtils.asLoadUITest( loadTest );

        LoadTestFacade facade = loadUITest.getLoadTestFacade();
        // Renaming a running test is blocked with an error dialog before any prompt is shown.
        if( facade.isRunning() )
        {
            UISupport.showErrorMessage( messages.get( "RenameLoadUITestAction.RenameError" ) );
            return;
        }

        String name = UISupport.prompt( messages.get( "RenameLoadUITestAction.RenameQuestion" ),
                                        messages.get( "RenameLoadUITestAction.RenameDialogTitle" ), loadTest.getName());
        // A null answer, as from a cancelled prompt, and an unchanged name both end the action
        // without calling setName. An empty string is not rejected here and reaches setName.
        if( name == null || name.equals( loadTest.getName() ) )
            return;

        // The new name goes straight to the model item; the facade is not involved in the rename
        // itself.
        loadTest.setName( name );
    }
}
