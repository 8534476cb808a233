package com.welvitro.ready.ui;

import com.eviware.loadui.api.events.command.scenario.LoadScenarioCreateCommand;
import com.eviware.loadui.api.events.command.targets.AddTargetToScenarioCommand;
import com.eviware.loadui.impl.engine.LoadTestFacadeImpl;
import com.eviware.loadui.ui.LoadUIUIModule;
import com.eviware.loadui.ui.utils.LoadUIViewFactory;
import com.eviware.loadui.ui.utils.StatisticSelectorDialog;
import com.eviware.loadui.ui.view.chart.LoadUIChartPane;
import com.eviware.loadui.ui.view.parts.LoadUIDropDownSelector;
import com.eviware.loadui.ui.view.statistics.LoadUIGraphView;
import com.eviware.loadui.ui.view.statistics.LoadUISelectRunsForCompareDialog;
import com.eviware.loadui.ui.view.statistics.LoadUIStatisticsList;
import com.eviware.loadui.util.BeanInjector;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.HttpTestRequestStep;
import com.sun.net.httpserver.HttpServer;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.impl.LoadUITestUtils;
import com.welvitro.loadui.view.test.LoadUITestPanel;
import com.welvitro.ready.core.ReadyApiCoreModule;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static com.welvitro.ready.ui.LoadScenarioViewsTest.onEventThread;
import static com.welvitro.ready.ui.NewLoadTestDialogsTest.button;
import static com.welvitro.ready.ui.NewLoadTestDialogsTest.click;
import static com.welvitro.ready.ui.NewLoadTestDialogsTest.find;
import static com.welvitro.ready.ui.NewLoadTestDialogsTest.waitFor;
import static com.welvitro.ready.ui.NewLoadTestDialogsTest.waitForWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The pages of the load test editor that follow the runs of its test: the transaction log and the
 * statistics page with its graphs and tables, against a local server.
 */
public class LoadStatisticsPagesTest
{
	private static LoadUIViewFactory viewFactory;
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;
	private WsdlProject project;

	@BeforeClass
	public static void createProgramInjector()
	{
		ReadyApiMain.createInjector( Collections.singletonList( new LoadUIUIModule() ) );
		viewFactory = BeanInjector.getBean( LoadUIViewFactory.class );
	}

	@Before
	public void createLoadTestOfLocalServer() throws Exception
	{
		server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), 0 ), 0 );
		server.createContext( "/", exchange -> {
			exchange.sendResponseHeaders( 200, -1 );
			exchange.close();
		} );
		server.start();
		project = new WsdlProject();
		WsdlTestCase testCase = project.addNewTestSuite( "Suite" ).addNewTestCase( "Case" );
		HttpTestRequestStep step = (HttpTestRequestStep)testCase.addTestStep( "httprequest", "Get" );
		step.getHttpRequest().setEndpoint( "http://localhost:" + server.getAddress().getPort() + "/" );
		step.getHttpRequest().setMethod( "GET" );
		project.addNewLoadUITest( "Load" );
		LoadTestFacadeImpl facade = facade( project );
		ReadyApiCoreModule.getEventBus().post( new LoadScenarioCreateCommand( facade.getProjectId(), "Scenario 1" ) );
		LoadScenario scenario = (LoadScenario)facade.getScenarios().get( 0 );
		ReadyApiCoreModule.getEventBus().post(
				new AddTargetToScenarioCommand( facade.getProjectId(), scenario, scenario.getAvailableTargets().get( 0 ) ) );
	}

	@After
	public void stopServerAndCloseWindows() throws Exception
	{
		server.stop( 0 );
		SwingUtilities.invokeAndWait( () -> {
			for( Window window : Window.getWindows() )
				window.dispose();
		} );
	}

	private static LoadTestFacadeImpl facade( WsdlProject project )
	{
		return (LoadTestFacadeImpl)BeanInjector.getBean( LoadUITestUtils.class )
				.asLoadUITest( project.getLoadUITestList().get( 0 ) ).getLoadTestFacade();
	}

	/**
	 * The editor in a window, on the page of that index; its pages refresh only while shown.
	 */
	private static LoadUITestPanel showEditor( LoadTestFacadeImpl facade, int page ) throws Exception
	{
		LoadUITestPanel editor = viewFactory.createSwingBuilderSimpleTestPanel( facade );
		SwingUtilities.invokeAndWait( () -> {
			JFrame frame = new JFrame();
			frame.add( editor );
			frame.setSize( 1000, 700 );
			frame.setVisible( true );
			editor.getPages().setSelectedIndex( page );
		} );
		return editor;
	}

	private static void run( LoadTestFacadeImpl facade ) throws Exception
	{
		facade.startTest();
		Thread.sleep( 1500 );
		facade.stopTest();
		assertTrue( facade.awaitCompletion( 20000 ) );
	}

	@Test
	public void theTransactionLogAndStatisticsFollowTheRunsOfTheEditorsTest() throws Exception
	{
		LoadTestFacadeImpl facade = facade( project );
		LoadUITestPanel editor = showEditor( facade, 5 );
		JTable log = find( (Container)editor.getPages().getComponentAt( 5 ), JTable.class ).get( 0 );
		LoadUIStatisticsList statistics = find( editor, LoadUIStatisticsList.class ).get( 0 );

		facade.startTest();
		waitFor( () -> log.getRowCount() > 0 );
		assertTrue( facade.isRunning() );
		facade.stopTest();
		assertTrue( facade.awaitCompletion( 20000 ) );
		waitFor( () -> statistics.getExecution() == facade.getExecutions().get( 0 ) );
		// each column holds the value that its caption names, in the type that it declares
		for( int column = 0; column < log.getColumnCount(); column++ )
			assertTrue( log.getColumnName( column ), log.getColumnClass( column ).isInstance( log.getValueAt( 0, column ) ) );
		assertEquals( "Case", log.getValueAt( 0, 1 ) );
		editor.release();
	}

	@Test
	public void theTransactionLogOpenedAfterARunShowsTheRowsThatTheLoadTestHoldsOnce() throws Exception
	{
		LoadTestFacadeImpl facade = facade( project );
		run( facade );
		LoadUITestPanel editor = showEditor( facade, 5 );
		JTable log = find( (Container)editor.getPages().getComponentAt( 5 ), JTable.class ).get( 0 );
		List<?> rows = facade.getLoadTransactionTable().getItems();
		assertTrue( rows.size() > 0 );
		waitFor( () -> log.getRowCount() == rows.size() );
		run( facade );
		waitFor( () -> log.getRowCount() == rows.size() );
		editor.release();
	}

	@Test
	public void theChartsTimeAxisCountsTheSecondsOfTheRun() throws Exception
	{
		LoadTestFacadeImpl facade = facade( project );
		LoadUIChartPane chart = viewFactory.createLoadUIChartPane( facade.getStatistics(), facade );
		run( facade );
		assertEquals( 1, chart.getLoadUIChart().getChartModelAt( 0 ).getPoint( 0 ).getTime(), 0 );
		chart.release();
	}

	@Test
	public void theChartsScenarioSelectorRebuiltForANewScenarioKeepsOneSelectionListenerAnEntry() throws Exception
	{
		LoadTestFacadeImpl facade = facade( project );
		LoadUIChartPane chart = viewFactory.createLoadUIChartPane( facade.getStatistics(), facade );
		LoadUIDropDownSelector<?> selector = find( chart, LoadUIDropDownSelector.class ).get( 0 );
		ReadyApiCoreModule.getEventBus().post( new LoadScenarioCreateCommand( facade.getProjectId(), "Scenario 2" ) );
		waitFor( () -> onEventThread( () -> selector.getItemCount() == 3 ) );

		LoadUIDropDownSelector<?> fresh = new LoadUIDropDownSelector<>( selector.getItems() );
		assertEquals( fresh.getPropertyChangeListeners( "selectedItemInternal" ).length,
				selector.getPropertyChangeListeners( "selectedItemInternal" ).length );
		chart.release();
	}

	@Test
	public void theStatisticsPageAddsExportsAndComparesViewsThatTheLoadTestKeeps() throws Exception
	{
		LoadTestFacadeImpl facade = facade( project );
		LoadUITestPanel editor = showEditor( facade, 2 );
		Container page = (Container)editor.getPages().getComponentAt( 2 );
		addView( page, "Add Graph", "Times", "Avg time (Scenario 1)" );
		addView( page, "Add Table", "Requests", "TPS (Scenario 1)" );
		LoadUIGraphView graph = find( page, LoadUIGraphView.class ).get( 0 );
		JTable table = find( page, JTable.class ).get( 0 );

		facade.startTest();
		// the page refills its views on the event thread, so they are read there
		waitFor( () -> onEventThread( () -> table.getColumnCount() == 2 && table.getValueAt( 0, 1 ) != null ) );
		assertTrue( facade.isRunning() );
		facade.stopTest();
		assertTrue( facade.awaitCompletion( 20000 ) );
		waitFor( () -> onEventThread( () -> "Load run 1".equals( table.getColumnName( 1 ) ) ) );
		// the graph names its line (drawn here at once, not on the page's next refresh)
		SwingUtilities.invokeAndWait( () -> graph.updateData( facade.getExecutions(), true ) );
		assertTrue( onEventThread(
				() -> find( graph, JLabel.class ).stream().anyMatch( line -> "Avg time (Scenario 1)".equals( line.getText() ) ) ) );

		// a press on the graph selects it, one on the table's rows the table
		press( graph, 10, graph.getHeight() - 10 );
		press( table, 10, 5 );
		click( button( page, "Export" ) );
		JDialog save = (JDialog)waitForWindow( JDialog.class );
		JFileChooser chooser = find( save, JFileChooser.class ).get( 0 );
		File csv = new File( folder.getRoot(), "requests.csv" );
		SwingUtilities.invokeAndWait( () -> {
			chooser.setSelectedFile( csv );
			chooser.approveSelection();
		} );
		waitFor( () -> csv.length() > 0 );
		List<String> lines = Files.readAllLines( csv.toPath() );
		assertEquals( "\"Statistic\",\"Load run 1\"", lines.get( 0 ) );
		assertTrue( lines.get( 1 ).startsWith( "\"TPS (Scenario 1)\"," ) );

		// the toolbar names the run that goes on
		facade.startTest();
		waitFor( () -> onEventThread(
				() -> find( page, JLabel.class ).stream().anyMatch( label -> "Load run 2".equals( label.getText() ) ) ) );
		facade.stopTest();
		assertTrue( facade.awaitCompletion( 20000 ) );
		click( button( page, "Compare Runs" ) );
		LoadUISelectRunsForCompareDialog compare = waitForWindow( LoadUISelectRunsForCompareDialog.class );
		JList<?> secondRuns = find( compare.getContentPane(), JList.class ).get( 1 );
		SwingUtilities.invokeAndWait( () -> secondRuns.dispatchEvent( new MouseEvent( secondRuns,
				MouseEvent.MOUSE_PRESSED, 0, 0, 5, secondRuns.getCellBounds( 1, 1 ).y + 2, 1, false ) ) );
		click( button( compare.getContentPane(), "OK" ) );
		waitFor( () -> onEventThread( () -> table.getColumnCount() == 3 && "Load run 2".equals( table.getColumnName( 2 ) ) ) );
		editor.release();

		// the load test keeps its runs and views in the project file
		File file = new File( folder.getRoot(), "project.xml" );
		project.saveAs( file.getPath() );
		LoadTestFacadeImpl reopened = facade( new WsdlProject( file.getPath() ) );
		LoadUITestPanel reopenedEditor = showEditor( reopened, 2 );
		Container reopenedPage = (Container)reopenedEditor.getPages().getComponentAt( 2 );
		waitFor( () -> find( reopenedPage, LoadUIGraphView.class ).size() == 1
				&& find( reopenedPage, JTable.class ).size() == 1 );
		JTable reopenedTable = find( reopenedPage, JTable.class ).get( 0 );
		waitFor( () -> onEventThread( () -> reopenedTable.getColumnCount() == 2
				&& "Load run 2".equals( reopenedTable.getColumnName( 1 ) ) && reopenedTable.getValueAt( 0, 1 ) != null ) );
		reopenedEditor.release();
	}

	/**
	 * A press of the mouse at that point of the component, as its window hands it on.
	 */
	private static void press( Component component, int x, int y ) throws Exception
	{
		SwingUtilities.invokeAndWait( () -> {
			Window window = SwingUtilities.getWindowAncestor( component );
			Point point = SwingUtilities.convertPoint( component, x, y, window );
			window.dispatchEvent( new MouseEvent( window, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK,
					point.x, point.y, 1, false, MouseEvent.BUTTON1 ) );
		} );
	}

	/**
	 * Adds a view by the toolbar's button, picking one of the statistics that the selector offers.
	 */
	private static void addView( Container page, String buttonText, String name, String statistic ) throws Exception
	{
		click( button( page, buttonText ) );
		StatisticSelectorDialog selector = waitForWindow( StatisticSelectorDialog.class );
		List<JCheckBox> offered = find( selector.getContentPane(), JCheckBox.class );
		assertEquals( 10, offered.size() );
		SwingUtilities.invokeAndWait( () -> {
			find( selector.getContentPane(), JTextField.class ).get( 0 ).setText( name );
			for( JCheckBox box : offered )
				box.setSelected( box.getText().equals( statistic ) );
		} );
		click( button( selector.getContentPane(), "OK" ) );
		waitFor( () -> !selector.isShowing() );
	}
}
