package com.eviware.loadui.ui.view.test.add.wizard;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.ui.NavigatorTree;

import java.awt.Component;
import java.awt.Container;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SelectExistingTestCasePanelTest
{
	@Test
	public void onlyAChosenTestCaseLetsTheLoadWizardGoOnAndIsHandedToTheNextStep()
	{
		WsdlProject project = new WsdlProject();
		WsdlTestCase testCase = project.addNewTestSuite( "Suite" ).addNewTestCase( "Case" );
		SoapUI.getWorkspace().addProject( project );
		try
		{
			SelectExistingTestCasePanel panel = new SelectExistingTestCasePanel();
			NavigatorTree tree = find( panel, NavigatorTree.class );
			assertFalse( panel.isReadyToProceed() );

			tree.setSelectionRow( tree.getRowCount() - 2 );
			assertFalse( panel.isReadyToProceed() );
			tree.setSelectionRow( tree.getRowCount() - 1 );
			assertTrue( panel.isReadyToProceed() );

			assertTrue( panel.proceed() );
			assertEquals( testCase, panel.getContext().get( "testCase" ) );
		}
		finally
		{
			SoapUI.getWorkspace().removeProject( project );
		}
	}

	private static <T> T find( Container container, Class<T> type )
	{
		for( Component component : container.getComponents() )
		{
			if( type.isInstance( component ) )
				return type.cast( component );
			if( component instanceof Container )
			{
				T found = find( ( Container )component, type );
				if( found != null )
					return found;
			}
		}
		return null;
	}
}
