package com.eviware.loadui.ui.view.setupAndTearDown;

import com.eviware.loadui.impl.engine.LoadTestFacadeImpl;
import com.eviware.soapui.support.components.GroovyEditorComponent;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoadUISetupAndTeardownPageViewTest
{
	@Test
	public void theScriptsTypedInThePageRunAroundTheLoadTest() throws Exception
	{
		LoadTestFacadeImpl facade = new LoadTestFacadeImpl( "Load" );
		facade.createScenario( "Scenario 1" ).getSceneItem().setLimit( "Time", 1 );
		facade.setTeardownScript( "System.setProperty('teardown.ran', context.setup)" );
		LoadUISetupAndTeardownPageView page = new LoadUISetupAndTeardownPageView( facade );
		List<GroovyEditorComponent> editors = new ArrayList<>();
		for( Component child : page.getComponents() )
			if( child instanceof GroovyEditorComponent )
				editors.add( (GroovyEditorComponent)child );

		assertEquals( facade.getTeardownScript(), editors.get( 1 ).getEditor().getText() );
		editors.get( 0 ).getEditor().setText( "context.setup = 'yes'" );
		assertEquals( "context.setup = 'yes'", facade.getSetupScript() );

		facade.startTest();
		assertTrue( facade.awaitCompletion( 10000 ) );
		assertEquals( "yes", System.getProperty( "teardown.ran" ) );
		page.release();
		facade.release();
	}
}
