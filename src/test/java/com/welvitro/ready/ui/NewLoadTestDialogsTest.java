package com.welvitro.ready.ui;

import com.eviware.loadui.ui.LoadUIUIModule;
import com.eviware.loadui.ui.view.test.add.templates.LoadUITestTemplateSelectorDialog;
import com.eviware.loadui.ui.view.test.add.testcase.CreateLoadTestNoTestCaseDialog;
import com.eviware.loadui.ui.view.test.add.testcase.CreateLoadTestWithTestCaseDialog;
import com.eviware.loadui.ui.view.test.add.testcase.NewLoadUITestExistingTestCaseBranchDialog;
import com.eviware.loadui.util.BeanInjector;
import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.panels.testcase.ProWsdlTestCaseDesktopPanel;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.ready.ReadyApiPanelBuilderRegistry;
import com.eviware.soapui.ui.desktop.DesktopPanel;
import com.eviware.soapui.ui.Navigator;
import com.eviware.soapui.ui.readydialog.NewProjectWizardDialog;
import com.eviware.soapui.ui.readydialog.StepByStepDialog;
import com.google.inject.Injector;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.load.facade.impl.targets.TestCaseLoadTarget;
import com.welvitro.load.impl.LoadUITestUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The new-load-test dialogs, driven as a user would: each makes a load test whose scenario runs
 * the test case that it picked or made.
 */
public class NewLoadTestDialogsTest
{
	private static Injector injector;
	private final List<WsdlProject> projects = new ArrayList<>();

	@BeforeClass
	public static void createProgramInjector()
	{
		injector = ReadyApiMain.createInjector( Collections.singletonList( new LoadUIUIModule() ) );
	}

	@After
	public void closeDialogsAndProjects() throws Exception
	{
		SwingUtilities.invokeAndWait( () -> {
			for( Window window : Window.getWindows() )
				window.dispose();
		} );
		for( WsdlProject project : workspaceProjects().toArray( new WsdlProject[0] ) )
			if( projects.contains( project ) || !project.getLoadUITestList().isEmpty() )
				SoapUI.getWorkspace().removeProject( project );
	}

	@Test
	public void anExistingTestCaseOfTheWorkspaceBecomesTheTargetOfTheNewLoadTest() throws Exception
	{
		WsdlProject project = new WsdlProject();
		WsdlTestCase testCase = project.addNewTestSuite( "Suite" ).addNewTestCase( "Case" );
		SoapUI.getWorkspace().addProject( project );
		projects.add( project );
		Navigator navigator = new Navigator( SoapUI.getWorkspace(), null, null, null, null );

		SwingUtilities.invokeLater( () -> new CreateLoadTestWithTestCaseDialog().show() );
		NewLoadUITestExistingTestCaseBranchDialog wizard = waitForWindow( NewLoadUITestExistingTestCaseBranchDialog.class );
		click( button( wizard, "Existing test case" ) );
		waitFor( () -> wizard.getNextButton().isEnabled() );
		click( wizard.getNextButton() );
		chooseTemplate( waitForWindow( LoadUITestTemplateSelectorDialog.class ), "Next" );

		assertEquals( testCase, targetTestCase( project ) );
		// the navigator lists the new load test at once, and its service-level step names each statistic
		waitFor( () -> navigator.getTreePath( project.getLoadUITestList().get( 0 ) ) != null );
		waitFor( () -> labels( "Baseline" ).contains( "Max failures:" ) );
		assertFalse( labels( "Baseline" ).contains( "Unknown Statistic:" ) );
	}

	@Test
	public void theExistingTestCaseStepPaintsWhenTheWorkspaceHoldsNoProject() throws Exception
	{
		assertTrue( workspaceProjects().isEmpty() );
		SwingUtilities.invokeLater( () -> new CreateLoadTestWithTestCaseDialog().show() );
		NewLoadUITestExistingTestCaseBranchDialog wizard = waitForWindow( NewLoadUITestExistingTestCaseBranchDialog.class );
		click( button( wizard, "Existing test case" ) );
		waitFor( find( wizard, JComboBox.class ).get( 0 )::isShowing );
		SwingUtilities.invokeAndWait( () -> wizard.paint(
				new BufferedImage( wizard.getWidth(), wizard.getHeight(), BufferedImage.TYPE_INT_RGB ).getGraphics() ) );
	}

	private static List<String> labels( String dialogTitle )
	{
		List<String> texts = new ArrayList<>();
		for( Window window : Window.getWindows() )
			if( window.isShowing() && window instanceof Dialog && dialogTitle.equals( ( (Dialog)window ).getTitle() ) )
				for( JLabel label : find( window, JLabel.class ) )
					texts.add( label.getText() );
		return texts;
	}

	@Test
	public void anApiDefinitionBecomesANewProjectWhoseTestCaseTheNewLoadTestRuns() throws Exception
	{
		File wadl = File.createTempFile( "orders", ".wadl" );
		wadl.deleteOnExit();
		Files.writeString( wadl.toPath(), "<application xmlns=\"http://wadl.dev.java.net/2009/02\">"
				+ "<resources base=\"http://localhost:9/api\"><resource path=\"orders\"/></resources></application>" );

		StepByStepDialog branch = openBranch( "API definition" );
		find( branch, JComboBox.class ).get( 0 ).setSelectedIndex( 1 );
		find( branch, JTextField.class ).get( 0 ).setText( wadl.getPath() );
		click( button( branch, "Next" ) );
		chooseTemplate( branch, "Finish" );

		WsdlProject project = waitForLoadTestProject();
		WsdlTestCase testCase = targetTestCase( project );
		assertEquals( "restrequest", testCase.getTestStepAt( 0 ).getConfig().getType() );
		assertEquals( "/orders", testCase.getTestStepAt( 0 ).getName() );
		// the made test case opens in the test case editor
		DesktopPanel[] editor = new DesktopPanel[1];
		SwingUtilities.invokeAndWait( () -> editor[0] = injector.getInstance( ReadyApiPanelBuilderRegistry.class )
				.getPanelBuilder( testCase ).buildDesktopPanel( testCase ) );
		assertTrue( editor[0] instanceof ProWsdlTestCaseDesktopPanel );
	}

	@Test
	public void typedUrlsBecomeANewProjectWhoseTestCaseTheNewLoadTestRuns() throws Exception
	{
		StepByStepDialog branch = openBranch( "URL" );
		find( branch, JTextField.class ).get( 0 ).setText( "http://localhost:9/orders" );
		click( button( branch, "Next" ) );
		chooseTemplate( branch, "Finish" );

		WsdlTestCase testCase = targetTestCase( waitForLoadTestProject() );
		assertEquals( "http://localhost:9/orders", testCase.getTestStepAt( 0 ).getName() );
	}

	private StepByStepDialog openBranch( String caption ) throws Exception
	{
		SwingUtilities.invokeLater( () -> new CreateLoadTestNoTestCaseDialog().show() );
		NewProjectWizardDialog wizard = waitForWindow( NewProjectWizardDialog.class );
		click( button( wizard, caption ) );
		click( wizard.getNextButton() );
		return waitForWindow( StepByStepDialog.class );
	}

	private void chooseTemplate( Container dialog, String nextButtonText ) throws Exception
	{
		waitFor( () -> find( dialog, JRadioButton.class ).stream().anyMatch( Component::isShowing ) );
		click( button( dialog, nextButtonText ) );
	}

	private WsdlProject waitForLoadTestProject() throws Exception
	{
		waitFor( () -> workspaceProjects().stream().anyMatch( p -> !p.getLoadUITestList().isEmpty() ) );
		return workspaceProjects().stream().filter( p -> !p.getLoadUITestList().isEmpty() ).findFirst()
				.get();
	}

	private static List<WsdlProject> workspaceProjects()
	{
		return ( ( WorkspaceImpl )SoapUI.getWorkspace() ).getProjectList();
	}

	private static WsdlTestCase targetTestCase( WsdlProject project ) throws Exception
	{
		waitFor( () -> project.getLoadUITestList().size() == 1 );
		LoadTestModelItem loadTest = project.getLoadUITestList().get( 0 );
		LoadTestFacade facade = BeanInjector.getBean( LoadUITestUtils.class ).asLoadUITest( loadTest ).getLoadTestFacade();
		waitFor( () -> facade.getScenarios().size() == 1 );
		LoadScenario scenario = ( LoadScenario )facade.getScenarios().get( 0 );
		waitFor( () -> scenario.getLoadTargets().size() == 1 );
		return ( ( TestCaseLoadTarget )scenario.getLoadTargets().get( 0 ) ).getTestCase();
	}

	static void click( AbstractButton button )
	{
		SwingUtilities.invokeLater( button::doClick );
	}

	static AbstractButton button( Container container, String text ) throws Exception
	{
		waitFor( () -> find( container, AbstractButton.class ).stream().anyMatch( b -> b.isShowing() && isLabelled( b, text ) ) );
		return find( container, AbstractButton.class ).stream().filter( b -> b.isShowing() && isLabelled( b, text ) )
				.findFirst().get();
	}

	private static boolean isLabelled( AbstractButton button, String text )
	{
		return text.equals( button.getText() ) || text.equals( button.getName() );
	}

	static <T extends Window> T waitForWindow( Class<T> type ) throws Exception
	{
		waitFor( () -> showing( type ) != null );
		return showing( type );
	}

	private static <T extends Window> T showing( Class<T> type )
	{
		for( Window window : Window.getWindows() )
			if( window.getClass() == type && window.isShowing() )
				return type.cast( window );
		return null;
	}

	static void waitFor( BooleanSupplier condition ) throws InterruptedException
	{
		for( int i = 0; i < 200 && !condition.getAsBoolean(); i++ )
			Thread.sleep( 50 );
		assertTrue( condition.getAsBoolean() );
	}

	@SuppressWarnings( "unchecked" )
	static <T extends Component> List<T> find( Container container, Class<T> type )
	{
		List<T> found = new ArrayList<>();
		for( Component component : container.getComponents() )
		{
			if( type.isInstance( component ) )
				found.add( ( T )component );
			if( component instanceof Container )
				found.addAll( find( ( Container )component, type ) );
		}
		return found;
	}
}
