package com.eviware.loadui.ui.actions.loaduitest;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.google.inject.Inject;
import com.welvitro.load.impl.LoadUITestUtils;

/**
 * Removes a load test from its project once the user confirms; a running test is not removed.
 */
public class DeleteLoadUITestAction extends AbstractSoapUIAction<LoadTestModelItem>
{
	private static final MessageSupport messages = MessageSupport.getMessages( DeleteLoadUITestAction.class );

	private final LoadUITestUtils loadUITestUtils;

	@Inject
	public DeleteLoadUITestAction( LoadUITestUtils loadUITestUtils )
	{
		super( messages.get( "DeleteLoadUITestAction.Name" ), messages.get( "DeleteLoadUITestAction.Description" ) );
		this.loadUITestUtils = loadUITestUtils;
	}

	@Override
	public void perform( LoadTestModelItem loadTest, Object param )
	{
		if( loadUITestUtils.asLoadUITest( loadTest ).getLoadTestFacade().isRunning() )
		{
			UISupport.showErrorMessage( messages.get( "DeleteLoadUITestAction.RunningError" ) );
			return;
		}
		if( !UISupport.confirm( messages.get( "DeleteLoadUITestAction.Question", loadTest.getName() ),
				messages.get( "DeleteLoadUITestAction.Title" ) ) )
			return;

		if( SoapUI.getDesktop() != null )
			SoapUI.getDesktop().closeDesktopPanel( loadTest );
		( (WsdlProject)loadTest.getParent() ).removeLoadUITest( loadTest );
		UISupport.refreshNavigator();
	}
}
