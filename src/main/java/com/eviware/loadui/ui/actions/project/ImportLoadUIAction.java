package com.eviware.loadui.ui.actions.project;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.actions.toolbar.AbstractToolBarAction;

import java.io.File;

/**
 * Copies the load tests of another project file, with their scenarios and targets, into the
 * selected project.
 */
public class ImportLoadUIAction extends AbstractToolBarAction<WsdlProject>
{
	private static final MessageSupport messages = MessageSupport.getMessages( ImportLoadUIAction.class );

	public ImportLoadUIAction()
	{
		super( messages.get( "ImportLoadUIAction.Name" ), messages.get( "ImportLoadUIAction.Description" ), WsdlProject.class );
	}

	@Override
	public void perform( WsdlProject target, Object param )
	{
		File file = UISupport.getFileDialogs().openFile( this, messages.get( "ImportLoadUIAction.Title" ), ".xml",
				"Project files (*.xml)", null );
		if( file != null )
			importLoadTests( target, file );
	}

	/**
	 * Adds each load test of the project file to the project; the number of load tests added.
	 */
	public int importLoadTests( WsdlProject target, File projectFile )
	{
		WsdlProject source = new WsdlProjectPro( projectFile.getAbsolutePath() );
		if( source.getLoadUITestList().isEmpty() )
		{
			UISupport.showErrorMessage( messages.get( "ImportLoadUIAction.NoLoadTests" ) );
			return 0;
		}
		for( LoadTestModelItem loadTest : source.getLoadUITestList() )
			target.addLoadUITestCopy( loadTest.getConfig().getDomNode(), loadTest.getName() );
		UISupport.refreshNavigator();
		UISupport.showInfoMessage( messages.get( "ImportLoadUIAction.Imported", source.getLoadUITestList().size() ) );
		return source.getLoadUITestList().size();
	}

	@Override
	public boolean shouldBeEnabledFor( WsdlProject modelItem )
	{
		return modelItem != null && modelItem.isOpen();
	}
}
