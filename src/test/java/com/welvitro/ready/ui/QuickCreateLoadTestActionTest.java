package com.welvitro.ready.ui;

import com.eviware.loadui.ui.LoadUIUIModule;
import com.eviware.loadui.ui.view.test.add.wizard.SelectLoadUITemplateForExistingTestCasePanel;
import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.ui.NavigatorTree;
import com.welvitro.ready.ui.actions.file.QuickCreateLoadTestAction;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JRadioButton;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class QuickCreateLoadTestActionTest
{
	@Test
	public void theLoadWizardOpensFromItsActionAndStaysLockedWithoutALicence()
	{
		// The program's bindings (the licence services among them) with the load module, which binds
		// the load view factory and the engine's services that the factory's views take.
		ReadyApiMain.createInjector( Collections.singletonList( new LoadUIUIModule() ) );
		WsdlProject project = new WsdlProject();
		project.addNewTestSuite( "Suite" ).addNewTestCase( "Case" );
		SoapUI.getWorkspace().addProject( project );
		QuickCreateLoadTestAction action = new QuickCreateLoadTestAction();
		QuickStartDialog quickStart = new QuickCreateLoadTestAction()
		{
			QuickStartDialog open()
			{
				return getQuickStartDialog();
			}
		}.open();
		WizardDialog wizard = null;
		try
		{
			List<JButton> choices = new ArrayList<>();
			for( JButton button : find( quickStart.getContentPane(), JButton.class, new ArrayList<>() ) )
				if( button.getName() != null )
					choices.add( button );
			assertEquals( "New Load Test", quickStart.getTitle() );
			assertEquals( 3, choices.size() );
			choices.forEach( button -> assertFalse( button.isEnabled() ) );

			wizard = action.getWizardDialog( choices.get( 2 ).getName() );
			NavigatorTree tree = find( wizard.getCurrentStep(), NavigatorTree.class, new ArrayList<>() ).get( 0 );
			tree.setSelectionRow( tree.getRowCount() - 1 );
			wizard.next();
			assertTrue( wizard.getCurrentStep() instanceof SelectLoadUITemplateForExistingTestCasePanel );

			find( wizard.getCurrentStep(), JRadioButton.class, new ArrayList<>() ).get( 0 ).doClick();
			assertFalse( wizard.getCurrentStep().isReadyToProceed() );
		}
		finally
		{
			quickStart.dispose();
			if( wizard != null )
				wizard.dispose();
			SoapUI.getWorkspace().removeProject( project );
		}
	}

	@SuppressWarnings( "unchecked" )
	private static <T extends Component> List<T> find( Container container, Class<T> type, List<T> found )
	{
		for( Component component : container.getComponents() )
		{
			if( type.isInstance( component ) )
				found.add( ( T )component );
			if( component instanceof Container )
				find( ( Container )component, type, found );
		}
		return found;
	}
}
