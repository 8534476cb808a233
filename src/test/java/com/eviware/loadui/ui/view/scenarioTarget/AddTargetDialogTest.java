package com.eviware.loadui.ui.view.scenarioTarget;

import com.eviware.loadui.impl.engine.LoadTestFacadeImpl;
import com.eviware.loadui.ui.view.scenarioTarget.common.ProjectTree;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.impl.targets.TestCaseLoadTarget;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTree;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AddTargetDialogTest
{
	@Test
	public void theTestCaseChosenInTheProjectTreeBecomesATargetOfTheScenario() throws Exception
	{
		WsdlProject project = new WsdlProject();
		project.addNewTestSuite( "Suite" ).addNewTestCase( "Case" );
		LoadTestFacadeImpl facade = new LoadTestFacadeImpl( "Load", null, project );
		LoadScenario scenario = facade.createScenario( "Scenario 1" );
		AddTargetDialog dialog = new AddTargetDialog( scenario );
		ProjectTree projectTree = find( (Container)dialog.buildContent(), ProjectTree.class );
		JTree tree = find( projectTree.getComponentPopupMenu(), JTree.class );

		assertEquals( "Case", tree.getPathForRow( 2 ).getLastPathComponent().toString() );
		tree.setSelectionRow( 2 );
		assertEquals( "Case", projectTree.getText() );
		assertTrue( dialog.handleOk() );

		for( int i = 0; i < 50 && scenario.getLoadTargets().isEmpty(); i++ )
			Thread.sleep( 100 );
		assertEquals( 1, scenario.getLoadTargets().size() );
		assertEquals( "Case", ( (TestCaseLoadTarget)scenario.getLoadTargets().get( 0 ) ).getTestCase().getName() );
		dialog.dispose();
		facade.release();
	}

	private static <T> T find( Container container, Class<T> type )
	{
		for( Component child : container.getComponents() )
		{
			if( type.isInstance( child ) )
				return type.cast( child );
			if( child instanceof Container )
			{
				T found = find( (Container)child, type );
				if( found != null )
					return found;
			}
		}
		return null;
	}
}
