/*
 * Desktop panel for one project: it shows the project's test-suite list with run, cancel, run-type
 * and report controls, a progress bar, a description editor, setup and teardown script editors,
 * and a coverage tab. The constructor builds the whole UI through initComponents and then
 * registers a project listener and a project-run listener, which release later removes. A run
 * started by runProject stores its runner, and the run listener ignores events from any other
 * runner. During this panel's runs, coverage listeners are chained suite to test case to step, and
 * lifecycle messages, plus a diff against a baseline run for sequential runs, are posted on the
 * event bus.
 */
package com.eviware.soapui.impl.wsdl.panels.project;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.coverage.CoverageConfig;
import com.eviware.soapui.impl.coverage.ProjectCoverage;
import com.eviware.soapui.impl.coverage.panels.CoveragePanel;
import com.eviware.soapui.impl.coverage.panels.EnableableCoveragePanel;
import com.eviware.soapui.impl.support.actions.ShowOnlineHelpAction;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.actions.testcase.CreateDisabledReportAction;
import com.eviware.soapui.impl.wsdl.actions.testcase.CreateReportAction;
import com.eviware.soapui.impl.wsdl.history.LatestRunsProvider;
import com.eviware.soapui.impl.wsdl.history.ProjectRun;
import com.eviware.soapui.impl.wsdl.panels.support.MockProjectRunner;
import com.eviware.soapui.impl.wsdl.panels.teststeps.support.AbstractGroovyEditorModel;
import com.eviware.soapui.impl.wsdl.testcase.WsdlProjectRunner;
import com.eviware.soapui.model.support.ProjectListenerAdapter;
import com.eviware.soapui.model.support.TestRunListenerAdapter;
import com.eviware.soapui.model.support.TestSuiteRunListenerAdapter;
import com.eviware.soapui.model.testsuite.ProjectRunContext;
import com.eviware.soapui.model.testsuite.ProjectRunListener;
import com.eviware.soapui.model.testsuite.ProjectRunner;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.model.testsuite.TestSuiteRunContext;
import com.eviware.soapui.model.testsuite.TestSuiteRunner;
import com.eviware.soapui.ready.virt.ReadyApiVirtRunner;
import com.eviware.soapui.reporting.reports.project.WsdlProjectReport;
import com.eviware.soapui.settings.UISettings;
import com.eviware.soapui.support.DateUtil;
import com.eviware.soapui.support.DocumentListenerAdapter;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.swing.SwingActionDelegate;
import com.eviware.soapui.support.components.GroovyEditorComponent;
import com.eviware.soapui.support.components.GroovyEditorInspector;
import com.eviware.soapui.support.components.JFocusableComponentInspector;
import com.eviware.soapui.support.components.JInspectorPanel;
import com.eviware.soapui.support.components.JInspectorPanelFactory;
import com.eviware.soapui.support.components.JUndoableTextArea;
import com.eviware.soapui.support.components.JXToolBar;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.eviware.soapui.tools.history.TestRunDiffTool;
import com.eviware.soapui.ui.support.ModelItemDesktopPanel;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.functional.actions.toolbar.notification.TestModelItemStartedMessage;
import com.welvitro.functional.actions.toolbar.notification.TestModelItemStoppedMessage;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.db.TestHistory;
import com.welvitro.ready.db.init.SchemaVersionChecker;
import com.welvitro.ready.history.AfterTestRunMessage;
import com.welvitro.ready.history.TestRunFailedMessage;
import com.welvitro.ready.history.TestRunStartedMessage;
import com.welvitro.ready.history.TestRunStoppedMessage;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.ui.action.EnterMissingLicenseAction;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.ui.panel.RunnableDesktopPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.text.Document;

import net.engio.mbassy.listener.Handler;
import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * Panel for editing WsdlProjects in the SoapUI Pro UI
 */

@ReadyApiEventHandler
public class ProWsdlProjectTestSuitesTabPanel extends ModelItemDesktopPanel<WsdlProjectPro> implements RunnableDesktopPanel
{
	/**
	 * Same object as the model item, kept under the WsdlProject type used by most calls here.
	 */
	private final WsdlProject project;
	private JProgressBar progressBar;
	private JProjectTestSuiteList testSuiteList;
	/**
	 * Field initializers run before the constructor body, so both actions exist when initControls
	 * enables or disables them.
	 */
	private RunAction runAction = new RunAction();
	private CancelAction cancelAction = new CancelAction();
	/**
	 * Keeps the run action enabled only while the project has at least one test suite.
	 */
	private final InternalProjectListener projectListener = new InternalProjectListener();
	private GroovyEditorComponent tearDownScriptEditor;
	private GroovyEditorComponent setupScriptEditor;
	private JInspectorPanel testSuiteInspectorPanel;
	private JInspectorPanel mainInspectorPanel;
	private JPanel progressPanel;
	private JXToolBar toolBar;
	private WsdlProjectReport projectReport;
	private JButton reportButton;
	/**
	 * Stays null without a valid license or when building coverage throws; beforeRun uses null to
	 * skip coverage tracking.
	 */
	private ProjectCoverage projectCoverage;
	private CoverageTestRunListener coverageTestRunListener = new CoverageTestRunListener();
	private CoveragePanel coveragePanel;
	private InternalProjectRunListener projectRunListener = new InternalProjectRunListener();
	private InternalTestSuiteRunListener testSuiteRunListener = new InternalTestSuiteRunListener();
	/**
	 * Null until the first run; replaced on every later run, and the run listener only reacts to
	 * events from this exact instance.
	 */
	private WsdlProjectRunner projectRunner;
	private ReadyApiEventBus eventBus;
	private TestRunDiffTool testRunDiffTool;
	private LatestRunsProvider latestRunsProvider;
	private SchemaVersionChecker schemaVersionChecker;
	private JTextArea descriptionArea;

	/**
	 * Guice supplies the collaborators, and the model item is the assisted argument. The listeners
	 * are registered only after the UI is built, so their callbacks never see the components as
	 * null.
	 */
	@Inject
	public ProWsdlProjectTestSuitesTabPanel(@Assisted WsdlProjectPro modelItem, ReadyApiEventBus eventBus,
			TestRunDiffTool testRunDiffTool, LatestRunsProvider latestRunsProvider, SchemaVersionChecker schemaVersionChecker)
	{
		super(modelItem);

		this.project = modelItem;
		this.eventBus = eventBus;
		this.testRunDiffTool = testRunDiffTool;
		this.latestRunsProvider = latestRunsProvider;
		this.schemaVersionChecker = schemaVersionChecker;

		// One column that fills the width with zero insets; the inspector component added in
		// initComponents is placed in it.
		this.setLayout( new MigLayout( "wrap", "0[grow,fill]0", "0[]0[grow,fill]0" ) );
		initComponents();

		project.addProjectListener( projectListener );
		project.addProjectRunListener( projectRunListener );
	}

	/**
	 * The description and script inspectors are attached to the inspector panel that wraps the
	 * test-suite list, while coverage gets its own tab. Subclasses can override this to change the
	 * set.
	 */
	protected void addTabs( JTabbedPane tabbedPane, JInspectorPanel inspectorPanel )
	{
		inspectorPanel.addInspector( new JFocusableComponentInspector( buildDescriptionPanel(), "Description",
				"Description for this Project", true ) );
		inspectorPanel.addInspector( new GroovyEditorInspector( buildSetupScriptPanel(), "Setup Script",
				"Script to run before running TestSuites" ) );
		inspectorPanel.addInspector( new GroovyEditorInspector( buildTearDownScriptPanel(), "TearDown Script",
				"Script to run after running TestSuites" ) );
		tabbedPane.addTab( "Project Coverage", buildCoveragePanel() );
	}

	private JPanel buildDescriptionPanel()
	{
		JPanel overviewPanel = new JPanel( new BorderLayout() );

		descriptionArea = new JUndoableTextArea( getModelItem().getDescription() );
		// Every edit of the text is written straight back to the model item, so there is no
		// separate save step.
		descriptionArea.getDocument().addDocumentListener( new DocumentListenerAdapter()
		{
			public void update( Document document )
			{
				getModelItem().setDescription( descriptionArea.getText() );
			}
		} );

		overviewPanel.setBorder( BorderFactory.createEmptyBorder( 2, 2, 2, 2 ) );
		overviewPanel.add( new JScrollPane( descriptionArea ), BorderLayout.CENTER );
		UISupport.addTitledBorder( overviewPanel, "Project Description" );

		return overviewPanel;
	}

	private Component buildCoveragePanel()
	{
		// Without a valid license, a button for the enter-license action is shown instead, and
		// projectCoverage and coveragePanel stay null.
		if( LicenseManagerServiceFactory.isValidSoapUIProLicensePresent() )
		{
			try
			{
				CoverageConfig openCoverage = new CoverageConfig( getProject() );
				projectCoverage = new ProjectCoverage( getProject(), openCoverage, true );
				coveragePanel = new EnableableCoveragePanel( projectCoverage, true, "/projects/coverage/types/project/start" );
				return coveragePanel;

			}
			catch( Exception e )
			{
				e.printStackTrace();
				// The stack trace is printed and a text label takes the tab's place, so a coverage
				// failure does not stop the rest of the panel from being built.
				return new JLabel( "Error: Could not build a coverage panel" );
			}
		}

		return new JButton( EnterMissingLicenseAction.getInstance() );

	}

	/**
	 * Runs when this panel's runner starts. It locks the list and the run action, then clears any
	 * earlier coverage data and attaches the suite listener to every suite, so the test cases
	 * inside them feed step results into coverage.
	 */
	protected void beforeRun()
	{
		runAction.setEnabled( false );
		cancelAction.setEnabled( true );
		testSuiteList.setEnabled( false );

		progressBar.setForeground( Color.GREEN.darker() );
		if( reportButton != null )
			reportButton.setEnabled( false );

		if( projectCoverage != null )
		{
			projectCoverage.clear();
			for( TestSuite testSuite : getProject().getTestSuiteList() )
			{
				testSuite.addTestSuiteRunListener( testSuiteRunListener );
			}
		}
	}

	/**
	 * Mirror of beforeRun. It refreshes the coverage view, detaches the suite listener and unlocks
	 * the controls. Example: a failed run leaves the bar red and showing the final status, such as
	 * FAILED.
	 */
	protected void afterRun()
	{
		if( coveragePanel != null )
		{
			coveragePanel.update();
			for( TestSuite testSuite : getProject().getTestSuiteList() )
			{
				testSuite.removeTestSuiteRunListener( testSuiteRunListener );
			}
		}

		runAction.setEnabled( true );
		cancelAction.setEnabled( false );
		testSuiteList.setEnabled( true );

		// projectRunner is non-null here, because the run listener only calls this after matching
		// the runner against it.
		progressBar.setString( projectRunner.getStatus().toString() );
		progressBar.setForeground( projectRunner.isFailed() ? Color.RED : Color.GREEN.darker() );
		if( reportButton != null )
			reportButton.setEnabled( true );
	}

	/**
	 * Attaches the step-level coverage listener to each test case only for the time that test case
	 * runs.
	 */
	private class InternalTestSuiteRunListener extends TestSuiteRunListenerAdapter
	{

		@Override
		public void beforeTestCase( TestSuiteRunner runner, TestSuiteRunContext context, TestCase testCase )
		{
			testCase.addTestRunListener( coverageTestRunListener );
		}

		@Override
		public void afterTestCase( TestSuiteRunner runner, TestSuiteRunContext context, TestCaseRunner testCaseRunner )
		{
			testCaseRunner.getTestCase().removeTestRunListener( coverageTestRunListener );
		}

	}

	/**
	 * Feeds each finished step result into the project coverage. Steps are skipped when the panel
	 * offers a coverage switch and it is off.
	 */
	private final class CoverageTestRunListener extends TestRunListenerAdapter
	{

		@Override
		public void afterStep( TestCaseRunner testRunner, TestCaseRunContext runContext, TestStepResult result )
		{
			try
			{
				if( coveragePanel instanceof EnableableCoveragePanel && !( ( EnableableCoveragePanel )coveragePanel ).isCoverageEnabled() )
				{
					return;
				}
				else
				{
					projectCoverage.accumulateTestStep( result );
				}
			}
			catch( Exception e )
			{
				// Errors are logged rather than thrown, so a coverage problem cannot break the
				// running test case.
				SoapUI.logError( e );
			}
		}
	}

	/**
	 * Registered on the project, so it hears every run of the project, including runs not started
	 * from this panel. That is why each callback first compares the runner against projectRunner.
	 */
	private class InternalProjectRunListener implements ProjectRunListener
	{

		private TransactionLogRunListener transactionLogListener;
		/**
		 * Reset in beforeRun and incremented in afterTestSuite. Example: with 3 suites the bar
		 * maximum is 3, and after the second suite finishes the value is 2.
		 */
		private int completedSuites;

		@Override public void beforeRun( ProjectRunner runner, ProjectRunContext context )
		{
			if( runner != projectRunner )
			{
				return;
			}
			ProWsdlProjectTestSuitesTabPanel.this.beforeRun();

			testSuiteList.reset();
			progressBar.setMaximum( project.getTestSuiteCount() );
			progressBar.setValue( 0 );
			progressBar.setString( "" );
			completedSuites = 0;

			// A run counts as parallel if the project runs its suites in parallel or if any single
			// suite runs its test cases in parallel.
			boolean isParrallel = project.getRunType() == TestSuite.TestSuiteRunType.PARALLEL || hasParallelTestSuite();
			// A fresh transaction-log listener is made for each run. It is attached to each suite
			// as that suite starts and removed when it ends.
			transactionLogListener = new TransactionLogRunListener( project, eventBus, isParrallel );
			eventBus.post( new TestRunStartedMessage(project.getName(), project.getIcon(),
					"Project [" + projectRunner.getProject().getName() + "] started at "
							+ DateUtil.formatExtraFull( new Date() ), true, isParrallel, true, project ) );
		}

		private boolean hasParallelTestSuite()
		{
			for( TestSuite testSuite : project.getTestSuiteList() )
			{
				// Every suite is cast to WsdlTestSuite to read its run type.
				if( ( ( WsdlTestSuite )testSuite ).getRunType() == TestSuite.TestSuiteRunType.PARALLEL )
				{
					return true;
				}
			}
			return false;
		}

		@Override public void afterRun( ProjectRunner runner, ProjectRunContext context )
		{
			if( runner != projectRunner )
			{
				return;
			}
			// Only sequential project runs post a finish message and a history diff here. The
			// panel's own afterRun still runs for both run types.
			if( project.getRunType() == TestSuite.TestSuiteRunType.SEQUENTIAL )
			{
				String projectName = projectRunner.getProject().getName();
				// Canceled is checked before failed, and any other status is reported as a normal
				// finish that names that status.
				if( projectRunner.getStatus() == TestRunner.Status.CANCELED )
				{
					eventBus.post( new TestRunFailedMessage( "Project [" + projectName + "] canceled ["
							+ projectRunner.getReason() + "], time taken = " + projectRunner.getTimeTaken(), project ) );
				}
				else if( projectRunner.getStatus() == TestRunner.Status.FAILED )
				{
					eventBus.post( new TestRunFailedMessage( "Project [" + projectName + "] failed ["
							+ projectRunner.getReason() + "], time taken = " + projectRunner.getTimeTaken(), project ) );
				}
				else
				{
					eventBus.post( new TestRunStoppedMessage( "Project [" + projectName + "] finished with status ["
							+ projectRunner.getStatus() + "], time taken = " + projectRunner.getTimeTaken(), project ) );
				}
				// The diff needs test history to be enabled and the database schema to be
				// compatible; otherwise no diff message is posted.
				if( TestHistory.isEnabled() && schemaVersionChecker.isCompatibleWithSchema() )
				{
					postRunDiff();
				}
			}
			ProWsdlProjectTestSuitesTabPanel.this.afterRun();
		}

		/**
		 * Compares the latest stored run with the baseline. The baseline may be null, and the
		 * message's flag records whether one existed.
		 */
		private void postRunDiff()
		{
			ProjectRun latestRun = latestRunsProvider.getLatestRun( project );
			ProjectRun baseline = latestRunsProvider.getBaselineRun( project );
			List diff = testRunDiffTool.produceDiff( latestRun, baseline );
			eventBus.post( new AfterTestRunMessage( project, baseline != null, diff, true ) );
		}

		@Override public void beforeTestSuite( ProjectRunner runner, ProjectRunContext context, TestSuite testSuite )
		{
			if( runner != projectRunner )
			{
				return;
			}
			progressBar.setString( "Running " + testSuite.getName() );
			testSuite.addTestSuiteRunListener( transactionLogListener );
		}

		@Override
		public void afterTestSuite( ProjectRunner runner, ProjectRunContext context, TestSuiteRunner testSuiteRunner )
		{
			if( runner != projectRunner )
			{
				return;
			}
			// Pre-increment, so the value counts the suite that has just finished.
			progressBar.setValue( ++completedSuites );
			testSuiteRunner.getTestSuite().removeTestSuiteRunListener( transactionLogListener );
		}
	}

	/**
	 * Posts the started message and informs the test monitor before the run begins, then marks the
	 * new runner as started from the GUI.
	 */
	public void runModelItem()
	{
		String id = getModelItem().getId();
		ReadyApiCoreModule.getEventBus().post( new TestModelItemStartedMessage( id ) );
		SoapUI.getTestMonitor().modelItemStarted( id );
		runProject();
		if( projectRunner != null )
		{
			projectRunner.setStartedFromGui( true );
		}
	}

	public void cancel()
	{
		// A null reason is passed here, unlike the toolbar cancel action, which gives a text
		// reason.
		if( projectRunner != null && projectRunner.isRunning() )
		{
			projectRunner.cancel( null );
		}
	}

	public JComponent getToolBar()
	{
		return toolBar;
	}

	public JPanel getProgressPanel()
	{
		return progressPanel;
	}

	public WsdlProject getProject()
	{
		return project;
	}

	/**
	 * initControls must run first because the inspector tree adds its toolbar and actions.
	 * createInspectorComponent must run before the description check because it creates
	 * testSuiteInspectorPanel.
	 */
	private void initComponents()
	{
		initControls();

		add( createInspectorComponent() );

		// Opens the Description inspector at once, but only when there is a description and the
		// show-descriptions setting is on.
		if( StringUtils.hasContent( getModelItem().getDescription() )
				&& getModelItem().getSettings().getBoolean( UISettings.SHOW_DESCRIPTIONS ) )
			testSuiteInspectorPanel.setCurrentInspector( "Description" );

		setMinimumSize( new Dimension( 500, 500 ) );
	}

	private JComponent createInspectorComponent()
	{
		mainInspectorPanel = JInspectorPanelFactory.build( buildTabbedPane() );
		return mainInspectorPanel.getComponent();
	}

	protected JProjectTestSuiteList getTestSuiteList()
	{
		return testSuiteList;
	}

	private void initControls()
	{
		// If the test monitor already lists this item as running, for example when the panel is
		// opened during a run, cancel starts enabled and run starts disabled.
		if( SoapUI.getTestMonitor().hasRunningTestModelItem( getModelItem().getId() ) )
		{
			cancelAction.setEnabled( true );
			runAction.setEnabled( false );
		}
		else
		{
			cancelAction.setEnabled( false );
			runAction.setEnabled( project.getTestSuiteCount() > 0 );
		}
		toolBar = UISupport.createToolbar();
		addToolbarActions( toolBar );
		toolBar.addGlue();
		toolBar.add( UISupport.createToolbarButton( new ShowOnlineHelpAction( "/structure/suites/start" ) ) );
		// The initial maximum is the current suite count; beforeRun sets it again for each run.
		progressBar = new JProgressBar( 0, project.getTestSuiteCount() );
		progressPanel = UISupport.createProgressBarPanel( progressBar, 10, false );
	}

	protected void addToolbarActions( JXToolBar toolBar )
	{
		toolBar.add( UISupport.createToolbarButton( runAction ) );
		toolBar.add( UISupport.createToolbarButton( cancelAction ) );
		toolBar.addRelatedGap();

		// The group makes the two toggles exclusive. Each toggle writes its run type to the
		// project as soon as it is clicked, and the starting selection mirrors the project's
		// current run type.
		ButtonGroup sequentialGroup = new ButtonGroup();

		JToggleButton button = new JToggleButton( UISupport.createImageIcon( "/sequential.gif" ), true );
		button.setToolTipText( "The selected TestSuites are run in sequence" );
		button.setPreferredSize( UISupport.getPreferredButtonSize() );
		button.setSelected( project.getRunType() == TestSuite.TestSuiteRunType.SEQUENTIAL );
		button.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				project.setRunType( TestSuite.TestSuiteRunType.SEQUENTIAL );
			}
		} );
		sequentialGroup.add( button );

		JToggleButton parallelButton = new JToggleButton( UISupport.createImageIcon( "/parallell.gif" ) );
		parallelButton.setToolTipText( "The selected TestSuites are run in parallel" );
		parallelButton.setPreferredSize( UISupport.getPreferredButtonSize() );
		parallelButton.setSelected( project.getRunType() == TestSuite.TestSuiteRunType.PARALLEL );
		parallelButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				project.setRunType( TestSuite.TestSuiteRunType.PARALLEL );
			}
		} );
		sequentialGroup.add( parallelButton );

		toolBar.addUnrelatedGap();

		toolBar.add( button );

		toolBar.addRelatedGap();

		toolBar.add( parallelButton );

		// With reporting turned off, a disabled-report action is used and projectReport stays
		// null, which release checks for.
		if( SoapUI.getSettings().getBoolean( "Disable Reporting" ) )
		{
			reportButton = UISupport.createToolbarButton( new CreateDisabledReportAction() );
			toolBar.add( reportButton );
		}
		else
		{
			projectReport = new WsdlProjectReport( ( WsdlProjectPro )getProject() );
			reportButton = UISupport.createToolbarButton( new CreateReportAction( projectReport, LicensedModule.SoapUIPro ) );
			toolBar.add( reportButton );
		}

	}

	private JComponent buildTabbedPane()
	{
		JTabbedPane tabs = new JTabbedPane( JTabbedPane.TOP );
		// buildTestSuiteList also assigns testSuiteList, which beforeRun and afterRun rely on.
		testSuiteInspectorPanel = JInspectorPanelFactory.build( buildTestSuiteList( project ) );
		tabs.addTab( "TestSuites", testSuiteInspectorPanel.getComponent() );
		addTabs( tabs, testSuiteInspectorPanel );
		tabs.setTabLayoutPolicy( JTabbedPane.SCROLL_TAB_LAYOUT );
		return UISupport.createTabPanel( tabs, true );
	}

	protected GroovyEditorComponent buildTearDownScriptPanel()
	{
		tearDownScriptEditor = new GroovyEditorComponent( new TearDownScriptGroovyEditorModel(),
				"/structure/suites/scripts/types/teardown" );

		return tearDownScriptEditor;
	}

	protected GroovyEditorComponent buildSetupScriptPanel()
	{
		setupScriptEditor = new GroovyEditorComponent( new SetupScriptGroovyEditorModel(),
				"/structure/suites/scripts/types/setup" );

		return setupScriptEditor;
	}

	/**
	 * Builds the list with its own small toolbar above it. Subclasses may override this, but they
	 * must still set testSuiteList.
	 */
	protected JComponent buildTestSuiteList( WsdlProject project )
	{
		testSuiteList = new JProjectTestSuiteList( project );
		JPanel testSuitePanel = new JPanel( new BorderLayout() );
		testSuitePanel.add( buildTestSuiteToolbar(), BorderLayout.NORTH );
		testSuitePanel.add( new JScrollPane( testSuiteList ), BorderLayout.CENTER );
		return testSuitePanel;
	}

	private Component buildTestSuiteToolbar()
	{
		JXToolBar toolbar = UISupport.createToolbar();
		toolbar.add( UISupport.createToolbarButton( SwingActionDelegate.createDelegate( "AddNewTestSuiteAction", project, null,
				"/testSuite.gif" ) ) );
		toolbar.addGlue();
		toolbar.add( UISupport.createToolbarButton( new ShowOnlineHelpAction( "/structure/suites/start" ) ) );
		return toolbar;
	}

	/**
	 * The report and coverage objects are released only if they were created. The inspector panels
	 * and script editors are released without a check, so this expects construction to have
	 * finished. Removing both listeners stops the project from calling back into a closed panel.
	 */
	@Override protected boolean release()
	{
		if( projectReport != null )
			projectReport.release();
		if( projectCoverage != null )
			projectCoverage.release();

		if( coveragePanel != null )
		{
			coveragePanel.release();
		}
		mainInspectorPanel.release();
		testSuiteInspectorPanel.release();
		setupScriptEditor.release();
		tearDownScriptEditor.release();

		project.removeProjectRunListener( projectRunListener );
		project.removeProjectListener( projectListener );
		return true;
	}

	public void runProject()
	{
		// Starts a run with an empty property map. The returned runner replaces the previous one,
		// so events from earlier runners are ignored from then on.
		projectRunner = project.run( new StringToObjectMap(), true );
	}

	/**
	 * Tracks suites being added or removed so the run action is enabled only while at least one
	 * suite exists.
	 */
	private final class InternalProjectListener extends ProjectListenerAdapter
	{

		public void testSuiteAdded( TestSuite testSuite )
		{
			runAction.setEnabled( project.getTestSuiteCount() > 0 );
		}

		public void testSuiteRemoved( TestSuite testSuite )
		{
			runAction.setEnabled( project.getTestSuiteCount() > 0 );
		}
	}

	// ----------------------- BUILT-IN ACTIONS ----------------------------

	private class RunAction extends AbstractAction
	{
		public RunAction()
		{
			putValue( SMALL_ICON, UISupport.createImageIcon( "/start.png" ) );
			putValue( SHORT_DESCRIPTION, "Runs the selected TestSuites" );
		}

		/**
		 * Starts the run first and only then records the action for analytics.
		 */
		public void actionPerformed( ActionEvent e )
		{
			runModelItem();
			ReadyApiActions actionId = ReadyApiActions.RUN_PROJECT;
			Analytics.trackAction( actionId );
		}
	}

	private class CancelAction extends AbstractAction
	{
		public CancelAction()
		{
			putValue( SMALL_ICON, UISupport.createImageIcon( "/stop.png" ) );
			putValue( SHORT_DESCRIPTION, "Cancels ongoing TestSuite runs" );
		}

		public void actionPerformed( ActionEvent e )
		{
			// Cancels whenever a runner exists, whether or not it is still running.
			if( projectRunner != null )
				projectRunner.cancel( "Cancelled from UI" );
		}
	}

	/**
	 * Shared base for both script editors. It sets the types of the variables a script can use
	 * (virtRunner, log, runner, context, project) so the editor knows them.
	 */
	private abstract class ScriptGroovyEditorModel extends AbstractGroovyEditorModel
	{

		public ScriptGroovyEditorModel( String title )
		{
			super( project, title );
			setKeywordType( "virtRunner", ReadyApiVirtRunner.class.getName() );
			setKeywordType( "log", Logger.class.getName() );
			setKeywordType( "runner", ProjectRunner.class.getName() );
			setKeywordType( "context", ProjectRunContext.class.getName() );
			setKeywordType( "project", WsdlProject.class.getName() );
		}

	}

	private class SetupScriptGroovyEditorModel extends ScriptGroovyEditorModel
	{
		public SetupScriptGroovyEditorModel()
		{
			super( "Setup" );
		}

		/**
		 * Reads and writes the project's before-run script, so editor changes are stored in the
		 * project directly.
		 */
		public String getScript()
		{
			return project.getBeforeRunScript();
		}

		public void setScript( String text )
		{
			project.setBeforeRunScript( text );
		}

		/**
		 * Runs the setup script outside a real run, using a mock runner whose run context is cast
		 * to ProjectRunContext. Errors are shown in a dialog rather than thrown.
		 */
		@Override public Action createRunAction()
		{
			return new AbstractAction()
			{

				@Override public void actionPerformed( ActionEvent e )
				{
					try
					{
						MockProjectRunner runner = new MockProjectRunner( project );
						project.runBeforeRunScript( ( ProjectRunContext )runner.getRunContext(), runner );
					}
					catch( Exception e1 )
					{
						UISupport.showErrorMessage( e1 );
					}
				}
			};
		}

	}

	private class TearDownScriptGroovyEditorModel extends ScriptGroovyEditorModel
	{
		public TearDownScriptGroovyEditorModel()
		{
			super( "TearDown" );
		}

		/**
		 * Reads and writes the project's after-run script.
		 */
		public String getScript()
		{
			return project.getAfterRunScript();
		}

		public void setScript( String text )
		{
			project.setAfterRunScript( text );
		}

		/**
		 * Runs the teardown script outside a real run in the same way, with a mock runner, and
		 * shows errors in a dialog.
		 */
		@Override public Action createRunAction()
		{
			return new AbstractAction()
			{

				@Override public void actionPerformed( ActionEvent e )
				{
					try
					{
						MockProjectRunner runner = new MockProjectRunner( project );
						project.runAfterRunScript( ( ProjectRunContext )runner.getRunContext(), runner );
					}
					catch( Exception e1 )
					{
						UISupport.showErrorMessage( e1 );
					}
				}
			};
		}
	}

	public WsdlProjectRunner getProjectRunner()
	{
		return projectRunner;
	}

	/**
	 * Delivered by the event bus because of the handler annotations. It reacts only to a stop
	 * message whose id matches this model item, and it resets just the two actions, not the list
	 * or the progress bar.
	 */
	@Handler
	public void onProjectStopNotification( TestModelItemStoppedMessage message )
	{
		if( this.getModelItem().getId().equals( message.getModuleItemId() ) )
		{
			runAction.setEnabled( true );
			cancelAction.setEnabled( false );
		}
	}
}
