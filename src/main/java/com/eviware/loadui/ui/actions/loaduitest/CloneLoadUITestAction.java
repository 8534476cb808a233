package com.eviware.loadui.ui.actions.loaduitest;

import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.google.inject.Inject;
import com.welvitro.load.impl.LoadUITestUtils;

/**
 * Adds a copy of a load test, under a name the user gives, to the same project.
 */
public class CloneLoadUITestAction extends AbstractSoapUIAction<LoadTestModelItem>
{
	private static final MessageSupport messages = MessageSupport.getMessages( CloneLoadUITestAction.class );

	private final LoadUITestUtils loadUITestUtils;

	@Inject
	public CloneLoadUITestAction( LoadUITestUtils loadUITestUtils )
	{
		super( messages.get( "CloneLoadUITestAction.Name" ), messages.get( "CloneLoadUITestAction.Description" ) );
		this.loadUITestUtils = loadUITestUtils;
	}

	@Override
	public void perform( LoadTestModelItem loadTest, Object param )
	{
		String name = UISupport.prompt( messages.get( "CloneLoadUITestAction.Question" ),
				messages.get( "CloneLoadUITestAction.Title" ), messages.get( "CloneLoadUITestAction.CopyOf", loadTest.getName() ) );
		if( name == null || name.trim().isEmpty() )
			return;

		loadUITestUtils.cloneLoadUITest( loadTest, name.trim() );
		UISupport.refreshNavigator();
	}
}
