package com.welvitro.loadui.view.test.add.creators.inner;

import com.eviware.loadui.api.events.command.scenario.LoadScenarioCreateCommand;
import com.eviware.loadui.api.events.command.targets.AddTargetToScenarioCommand;
import com.eviware.loadui.util.BeanInjector;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.loadui.LoadUITestPro;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTarget;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.load.facade.impl.targets.TestCaseLoadTarget;
import com.welvitro.load.impl.LoadUITestUtils;
import com.welvitro.ready.core.ReadyApiCoreModule;

import groovy.swing.SwingBuilder;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Makes a new load test in the project: its name, then one scenario that runs the chosen test
 * case.
 */
public class LoadUINewTestCreator
{
	private final WsdlProject project;
	private final JTextField nameField;

	public LoadUINewTestCreator( WsdlProject project )
	{
		this.project = project;
		nameField = new JTextField( "Load Test " + ( project.getLoadUITestList().size() + 1 ), 20 );
	}

	public Component buildUI( SwingBuilder builder )
	{
		JPanel panel = new JPanel( new MigLayout( "wrap 2, ins 0", "[][grow, fill]" ) );
		panel.add( new JLabel( "Name" ) );
		panel.add( nameField );
		return panel;
	}

	public LoadTestModelItem createLoadUITest( WsdlTestCase testCase )
	{
		LoadUITestPro loadTest = project.addNewLoadUITest( nameField.getText() );
		LoadTestFacade facade = BeanInjector.getBean( LoadUITestUtils.class ).asLoadUITest( loadTest ).getLoadTestFacade();
		ReadyApiCoreModule.getEventBus().post( new LoadScenarioCreateCommand( facade.getProjectId(), "Scenario 1" ) );
		LoadScenario scenario = ( LoadScenario )facade.getScenarios().get( 0 );
		for( LoadTarget target : scenario.getAvailableTargets() )
		{
			if( target instanceof TestCaseLoadTarget && ( ( TestCaseLoadTarget )target ).getTestCase() == testCase )
			{
				ReadyApiCoreModule.getEventBus().post( new AddTargetToScenarioCommand( facade.getProjectId(), scenario, target ) );
				break;
			}
		}
		return loadTest;
	}
}
