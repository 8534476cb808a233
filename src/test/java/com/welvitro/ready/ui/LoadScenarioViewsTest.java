package com.welvitro.ready.ui;

import com.eviware.loadui.api.events.command.scenario.LoadScenarioCreateCommand;
import com.eviware.loadui.api.events.command.targets.AddTargetToScenarioCommand;
import com.eviware.loadui.ui.LoadUIUIModule;
import com.eviware.loadui.ui.utils.LoadUIViewFactory;
import com.eviware.loadui.ui.view.agent.AddScenarioToAgentDialog;
import com.eviware.loadui.ui.view.agent.LoadUIAgentList;
import com.eviware.loadui.ui.view.scenario.ScenarioView;
import com.eviware.loadui.ui.view.scenario.ScenarioViewList;
import com.eviware.loadui.ui.view.scenarioTarget.ChangeTargetAction;
import com.eviware.loadui.ui.view.scenarioTarget.ChangeTargetDialog;
import com.eviware.loadui.ui.view.scenarioTarget.ScenarioTargetList;
import com.eviware.loadui.ui.view.scenarioTarget.common.ProjectTree;
import com.eviware.loadui.util.BeanInjector;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTarget;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.load.facade.agent.LoadCloudAgent;
import com.welvitro.load.facade.impl.targets.TestCaseLoadTarget;
import com.welvitro.load.impl.LoadUITestUtils;
import com.welvitro.loadui.view.LoadUILongPropertyPicker;
import com.welvitro.loadui.view.test.LoadUITestPanel;
import com.welvitro.ready.core.ReadyApiCoreModule;

import java.awt.Window;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.welvitro.ready.ui.NewLoadTestDialogsTest.button;
import static com.welvitro.ready.ui.NewLoadTestDialogsTest.click;
import static com.welvitro.ready.ui.NewLoadTestDialogsTest.find;
import static com.welvitro.ready.ui.NewLoadTestDialogsTest.waitFor;
import static com.welvitro.ready.ui.NewLoadTestDialogsTest.waitForWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The scenario, target and agent views that the program's load view factory builds for a load
 * test of a project, and the rules they keep.
 */
public class LoadScenarioViewsTest
{
	private static LoadUIViewFactory viewFactory;
	private LoadTestFacade facade;
	private LoadScenario scenario;
	private WsdlTestSuite suite;

	@BeforeClass
	public static void createProgramInjector()
	{
		ReadyApiMain.createInjector( Collections.singletonList( new LoadUIUIModule() ) );
		viewFactory = BeanInjector.getBean( LoadUIViewFactory.class );
	}

	@Before
	public void createLoadTestWithTwoTargets()
	{
		WsdlProject project = new WsdlProject();
		suite = project.addNewTestSuite( "Suite" );
		suite.addNewTestCase( "A" );
		suite.addNewTestCase( "B" );
		suite.addNewTestCase( "C" );
		facade = BeanInjector.getBean( LoadUITestUtils.class ).asLoadUITest( project.addNewLoadUITest( "Load" ) )
				.getLoadTestFacade();
		ReadyApiCoreModule.getEventBus().post( new LoadScenarioCreateCommand( facade.getProjectId(), "Scenario 1" ) );
		scenario = ( LoadScenario )facade.getScenarios().get( 0 );
		for( LoadTarget target : scenario.getAvailableTargets() )
			if( !"C".equals( name( target ) ) )
				ReadyApiCoreModule.getEventBus().post( new AddTargetToScenarioCommand( facade.getProjectId(), scenario, target ) );
	}

	@After
	public void closeDialogs() throws Exception
	{
		SwingUtilities.invokeAndWait( () -> {
			for( Window window : Window.getWindows() )
				window.dispose();
		} );
	}

	@Test
	public void theScenarioListTakesOnlyAPositiveWholeRateAsTheLoadTestRate() throws Exception
	{
		ScenarioViewList scenarioList = viewFactory.createScenarioViewList( facade );
		assertEquals( "Scenario 1", find( find( scenarioList, ScenarioView.class ).get( 0 ), JLabel.class ).get( 0 ).getText() );
		LoadUILongPropertyPicker rate = find( scenarioList.getLastScenarioRateView(), LoadUILongPropertyPicker.class ).get( 0 );
		long before = facade.getProjectItem().getRate();

		rate.setText( "0" );
		rate.postActionEvent();
		assertEquals( String.valueOf( before ), rate.getText() );
		rate.setText( "2x" );
		rate.postActionEvent();
		assertEquals( before, facade.getProjectItem().getRate() );

		rate.setText( "25" );
		rate.postActionEvent();
		assertEquals( 25, facade.getProjectItem().getRate() );
		scenarioList.release();
	}

	@Test
	public void aClosedEditorsScenarioViewsNoLongerFollowTheLoadTest() throws Exception
	{
		LoadUITestPanel panel = viewFactory.createSwingBuilderSimpleTestPanel( facade );
		ScenarioTargetList targetList = find( panel, ScenarioTargetList.class ).get( 0 );
		panel.release();

		ReadyApiCoreModule.getEventBus().post( new LoadScenarioCreateCommand( facade.getProjectId(), "Scenario 2" ) );
		for( LoadTarget target : scenario.getAvailableTargets() )
			if( "C".equals( name( target ) ) )
				ReadyApiCoreModule.getEventBus().post( new AddTargetToScenarioCommand( facade.getProjectId(), scenario, target ) );
		SwingUtilities.invokeAndWait( () -> { } );

		assertEquals( 2, facade.getScenarios().size() );
		assertEquals( 3, scenario.getLoadTargets().size() );
		assertEquals( 1, find( panel, ScenarioView.class ).size() );
		assertEquals( 2, find( targetList, JList.class ).get( 0 ).getModel().getSize() );
	}

	@Test
	public void theTargetToolbarOnlyMovesWhereTheSelectedTargetCanGoAndKeepsTheLastTarget() throws Exception
	{
		ScenarioTargetList targetList = viewFactory.createScenarioTargetList( facade, scenario );
		JList<?> list = find( targetList, JList.class ).get( 0 );
		List<AbstractButton> tools = find( targetList, AbstractButton.class );
		AbstractButton add = tools.get( 0 ), loop = tools.get( 1 ), delete = tools.get( 2 ), up = tools.get( 3 ),
				down = tools.get( 4 );
		assertFalse( up.isEnabled() || down.isEnabled() || delete.isEnabled() );
		// Without a licence only the first target can be added, and no loop.
		assertFalse( add.isEnabled() || loop.isEnabled() );

		SwingUtilities.invokeAndWait( () -> list.setSelectedIndex( 0 ) );
		assertTrue( down.isEnabled() && delete.isEnabled() );
		assertFalse( up.isEnabled() );

		SwingUtilities.invokeAndWait( down::doClick );
		waitFor( () -> "B".equals( name( scenario.getLoadTargets().get( 0 ) ) ) );
		waitFor( () -> onEventThread( () -> "B".equals( name( ( LoadTarget )list.getModel().getElementAt( 0 ) ) ) ) );
		SwingUtilities.invokeAndWait( () -> list.setSelectedIndex( 1 ) );
		assertTrue( up.isEnabled() );
		assertFalse( down.isEnabled() );
		targetList.release();
	}

	@Test
	public void theTargetToolbarStaysOffWhileItsScenariosTestRunsAndAnotherLoadTestStops() throws Exception
	{
		LoadTestFacade other = BeanInjector.getBean( LoadUITestUtils.class )
				.asLoadUITest( suite.getProject().addNewLoadUITest( "Other" ) ).getLoadTestFacade();
		ReadyApiCoreModule.getEventBus().post( new LoadScenarioCreateCommand( other.getProjectId(), "Scenario 2" ) );
		ScenarioTargetList targetList = viewFactory.createScenarioTargetList( facade, scenario );
		JList<?> list = find( targetList, JList.class ).get( 0 );
		List<AbstractButton> tools = find( targetList, AbstractButton.class );
		AbstractButton delete = tools.get( 2 ), up = tools.get( 3 );
		SwingUtilities.invokeAndWait( () -> list.setSelectedIndex( 0 ) );

		facade.startTest();
		other.startTest();
		other.stopTest();
		SwingUtilities.invokeAndWait( () -> list.setSelectedIndex( 1 ) );
		assertFalse( delete.isEnabled() || up.isEnabled() );

		facade.stopTest();
		assertTrue( delete.isEnabled() && up.isEnabled() );
		targetList.release();
	}

	@Test
	public void changingATargetPointsItAtTheTestCaseChosenInTheDialog() throws Exception
	{
		TestCaseLoadTarget target = ( TestCaseLoadTarget )scenario.getLoadTargets().get( 0 );
		SwingUtilities.invokeLater( () -> new ChangeTargetAction( ReadyApiCoreModule.getEventBus(), scenario, target )
				.actionPerformed( null ) );
		ChangeTargetDialog dialog = waitForWindow( ChangeTargetDialog.class );
		JTree tree = find( find( dialog, ProjectTree.class ).get( 0 )
				.getComponentPopupMenu(), JTree.class ).get( 0 );
		SwingUtilities.invokeAndWait( () -> {
			for( int row = 0; row < tree.getRowCount(); row++ )
				if( "C".equals( tree.getPathForRow( row ).getLastPathComponent().toString() ) )
					tree.setSelectionRow( row );
		} );
		// a ctrl-click that clears the route list keeps the chosen route
		SwingUtilities.invokeAndWait( find( dialog, JList.class ).get( 0 )::clearSelection );
		click( button( dialog, "OK" ) );

		waitFor( () -> "C".equals( target.getTestCase().getName() ) );
		assertEquals( suite.getTestCaseByName( "C" ), target.getTestCase() );
	}

	@Test
	public void theAgentListGivesTheChosenAgentTheScenariosPickedInItsDialog() throws Exception
	{
		LoadCloudAgent agent = facade.getCloudAgents().createCloudAgentForAmazonProvider();
		agent.setName( "Agent 1" );
		LoadUITestPanel editor = viewFactory.createSwingBuilderSimpleTestPanel( facade );
		LoadUIAgentList agentList = find( editor, LoadUIAgentList.class ).get( 0 );
		JList<?> agents = find( agentList, JList.class ).get( 0 );
		assertEquals( agent, agents.getModel().getElementAt( 0 ) );

		SwingUtilities.invokeAndWait( () -> agents.setSelectedIndex( 0 ) );
		click( find( agentList, AbstractButton.class ).stream().filter( b -> "Add Scenarios...".equals( b.getText() ) )
				.findFirst().get() );
		AddScenarioToAgentDialog dialog = waitForWindow( AddScenarioToAgentDialog.class );
		click( button( dialog, "OK" ) );

		waitFor( () -> agent.getScenarios().contains( scenario ) );
		editor.release();
	}

	/**
	 * The list is refilled on the event thread, so it is read there.
	 */
	static boolean onEventThread( BooleanSupplier condition )
	{
		boolean[] result = new boolean[1];
		try
		{
			SwingUtilities.invokeAndWait( () -> result[0] = condition.getAsBoolean() );
		}
		catch( Exception e )
		{
			throw new IllegalStateException( e );
		}
		return result[0];
	}

	private static String name( LoadTarget target )
	{
		return ( ( TestCaseLoadTarget )target ).getTestCase().getName();
	}
}
