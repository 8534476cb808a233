/*
 * Builds the Swing desktop panel for one test suite: a toolbar with run, cancel, run-type,
 * load-test and report controls, a progress bar, and a tabbed area holding the test case list with
 * description, properties, setup/teardown/report script and report parameter inspectors plus a
 * coverage tab. The constructor builds the layout and registers two listeners on the suite, and
 * onClose removes them and releases the components it created. During a run,
 * InternalTestSuiteRunListener drives the panel: it calls beforeRun and afterRun to toggle
 * controls and attach or detach coverage listeners, listens to each running test case for step
 * results, and posts start, stop, failure, step and diff messages on the injected event bus.
 * currentRunner is shared by the run and cancel paths and the listener callbacks, which keep
 * updating it. An event-bus handler re-enables Run when a stop message for this suite's id
 * arrives.
 */
package com.eviware.soapui.impl.wsdl.panels.testsuite;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.coverage.CoverageConfig;
import com.eviware.soapui.impl.coverage.ProjectCoverage;
import com.eviware.soapui.impl.coverage.panels.EnableableCoveragePanel;
import com.eviware.soapui.impl.support.actions.ShowOnlineHelpAction;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.WsdlTestSuitePro;
import com.eviware.soapui.impl.wsdl.actions.testcase.CreateDisabledReportAction;
import com.eviware.soapui.impl.wsdl.actions.testcase.CreateReportAction;
import com.eviware.soapui.impl.wsdl.history.LatestRunsProvider;
import com.eviware.soapui.impl.wsdl.history.TestSuiteRun;
import com.eviware.soapui.impl.wsdl.panels.support.MockTestSuiteRunner;
import com.eviware.soapui.impl.wsdl.panels.teststeps.support.AbstractGroovyEditorModel;
import com.eviware.soapui.impl.wsdl.panels.teststeps.support.GroovyEditorModel;
import com.eviware.soapui.impl.wsdl.panels.teststeps.support.PropertyHolderTable;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCaseRunner;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestSuiteRunner;
import com.eviware.soapui.model.support.TestRunListenerAdapter;
import com.eviware.soapui.model.support.TestSuiteListenerAdapter;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.model.testsuite.TestSuiteRunContext;
import com.eviware.soapui.model.testsuite.TestSuiteRunListener;
import com.eviware.soapui.model.testsuite.TestSuiteRunner;
import com.eviware.soapui.ready.virt.ReadyApiVirtRunner;
import com.eviware.soapui.reporting.reports.testsuite.WsdlTestSuiteReport;
import com.eviware.soapui.settings.UISettings;
import com.eviware.soapui.support.DateUtil;
import com.eviware.soapui.support.DocumentListenerAdapter;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.swing.SwingActionDelegate;
import com.eviware.soapui.support.components.GroovyEditorComponent;
import com.eviware.soapui.support.components.GroovyEditorInspector;
import com.eviware.soapui.support.components.JComponentInspector;
import com.eviware.soapui.support.components.JFocusableComponentInspector;
import com.eviware.soapui.support.components.JInspectorPanel;
import com.eviware.soapui.support.components.JInspectorPanelFactory;
import com.eviware.soapui.support.components.JUndoableTextArea;
import com.eviware.soapui.support.components.JXToolBar;
import com.eviware.soapui.support.propertyexpansion.PropertyExpansionPopupListener;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.eviware.soapui.tools.history.TestRunDiffTool;
import com.eviware.soapui.ui.support.KeySensitiveModelItemDesktopPanel;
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
import com.welvitro.ready.history.TestRunTestStepResultMessage;
import com.welvitro.ready.history.TestStepNeighborUpdateMessage;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

import org.apache.log4j.Logger;

/**
 * Registered as an event-bus handler holder so that onTestSuiteStopNotification receives stop
 * messages; the suite model item is the panel's key.
 */
@ReadyApiEventHandler
public class ProWsdlTestSuiteDesktopPanel extends
        KeySensitiveModelItemDesktopPanel<WsdlTestSuite> implements
        RunnableDesktopPanel<WsdlTestSuite> {

    /**
     * Reacts to test cases being added or removed, keeping Run enabled only while the suite has at
     * least one test case.
     */
    private final InternalTestSuiteListener testSuiteListener = new InternalTestSuiteListener();
    /**
     * Receives suite-level run events and, because it is also attached to each running test case,
     * step results as well.
     */
    private final InternalTestSuiteRunListener testSuiteRunListener = new InternalTestSuiteRunListener();
    private JButton reportButton;
    /**
     * Set only by buildCoveragePanel when a valid license is present and construction succeeds;
     * every later use checks it for null.
     */
    private ProjectCoverage projectCoverage;
    private EnableableCoveragePanel coveragePanel;
    /**
     * Attached to every test case in beforeRun and detached in afterRun, so coverage data is
     * gathered only during runs started while this panel is open.
     */
    private CoverageTestRunListener coverageRunListener;
    /**
     * Created only when reporting is not disabled in the settings, hence the null check in
     * onClose.
     */
    private WsdlTestSuiteReport suiteReport;
    private GroovyEditorComponent reportScriptEditor;
    private PropertyHolderTable reportParametersTable;
    private JProgressBar progressBar;
    private JTestSuiteTestCaseList testCaseList;
    private RunAction runAction = new RunAction();
    private CancelAction cancelAction = new CancelAction();
    private JTextArea descriptionArea;
    private PropertyHolderTable propertiesTable;
    private JInspectorPanel testCasesInspectorPanel;
    private JInspectorPanel mainInspectorPanel;
    /**
     * Assigned by runTestSuite and again by the run listener before and after each test case, so
     * cancel targets the most recent suite runner seen.
     */
    private WsdlTestSuiteRunner currentRunner;
    private JXToolBar toolBar;
    private JPanel progressPanel;
    private ReadyApiEventBus eventBus;
    private LatestRunsProvider latestRunsProvider;
    private TestRunDiffTool runDiffTool;
    private SchemaVersionChecker schemaChecker;

    /**
     * Built by dependency injection with the test suite supplied by the caller; the other
     * arguments come from the injector.
     */
    @Inject
    public ProWsdlTestSuiteDesktopPanel(@Assisted WsdlTestSuite testSuite, ReadyApiEventBus eventBus,
                                        LatestRunsProvider latestRunsProvider, TestRunDiffTool runDiffTool, SchemaVersionChecker schemaChecker) {
        super(testSuite);

        this.schemaChecker = schemaChecker;

        // Runs before eventBus, latestRunsProvider and runDiffTool are assigned; those three are
        // read only inside run-listener callbacks, which are registered further down.
        buildLayout();

        this.latestRunsProvider = latestRunsProvider;
        this.runDiffTool = runDiffTool;
        this.eventBus = eventBus;

        // Registered last so no callback can reach the panel before its components exist; onClose
        // removes both listeners again.
        testSuite.addTestSuiteListener(testSuiteListener);
        testSuite.addTestSuiteRunListener(testSuiteRunListener);


    }

    /**
     * Header construction has to come first because it creates reportButton, toolBar and
     * progressBar, which the run callbacks and the returned accessors use.
     */
    private void buildLayout() {
        createHeaderPanel();

        add(buildInspectorPanel(), BorderLayout.CENTER);
        setPreferredSize(new Dimension(500, 500));
    }

    /**
     * buildTabPanel must run before the description check below, because it is what assigns
     * testCasesInspectorPanel.
     */
    private JComponent buildInspectorPanel() {
        mainInspectorPanel = JInspectorPanelFactory.build(buildTabPanel());

        // Opens the Description inspector up front only when the suite has a non-empty description
        // and the show-descriptions setting is on; otherwise the inspector starts closed.
        if (StringUtils.hasContent(getModelItem().getDescription()) && getModelItem().getSettings().getBoolean(UISettings.SHOW_DESCRIPTIONS)) {
            testCasesInspectorPanel.setCurrentInspector("Description");
        }


        return mainInspectorPanel.getComponent();
    }


    /**
     * The TestCases tab is added first and the further tabs and inspectors follow through addTabs,
     * which hangs the inspectors onto the test case panel rather than onto the main one.
     */
    private JComponent buildTabPanel() {
        JTabbedPane tabs = new JTabbedPane(JTabbedPane.TOP);

        testCasesInspectorPanel = JInspectorPanelFactory.build(buildTestCaseList(getModelItem()));
        tabs.addTab("TestCases", testCasesInspectorPanel.getComponent());

        // Overridable hook; here it adds the description, properties, script and report inspectors
        // and the Coverage tab.
        addTabs(tabs, testCasesInspectorPanel);

        tabs.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        return UISupport.createTabPanel(tabs, true);
    }

    @Override
    public JXToolBar getToolBar() {
        return toolBar;
    }

    /**
     * Keeps the list in testCaseList so that beforeRun and afterRun can disable and re-enable it
     * and the run listener can reset it.
     */
    protected JComponent buildTestCaseList(WsdlTestSuite wsdlTestSuite) {
        testCaseList = new JTestSuiteTestCaseList(wsdlTestSuite);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(createTestCaseToolbar(), BorderLayout.NORTH);
        panel.add(new JScrollPane(testCaseList), BorderLayout.CENTER);

        return panel;
    }

    /**
     * The add-test-case button goes through a named action delegate bound to this suite, so the
     * action's own logic decides what happens; the help button is pushed to the right by the glue.
     */
    private Component createTestCaseToolbar() {
        JXToolBar toolbar = UISupport.createToolbar();
        toolbar.add(UISupport.createToolbarButton(SwingActionDelegate.createDelegate(
                "AddNewTestCaseAction", getModelItem(), null, "/test_case.png")));
        toolbar.addGlue();
        toolbar.add(UISupport.createToolbarButton(new ShowOnlineHelpAction("/structure/suites/window/intro/start")));

        return toolbar;
    }

    /**
     * Announces the start on the event bus and to the global test monitor before actually starting
     * the run, keyed by the suite id that onTestSuiteStopNotification later matches against.
     */
    public void runModelItem() {
        final String id = getModelItem().getId();
        ReadyApiCoreModule.getEventBus().post(new TestModelItemStartedMessage(id));

        SoapUI.getTestMonitor().modelItemStarted(id);
        runTestSuite();
        // The runner is flagged as started from the GUI only if it exists and is still running
        // when run returns.
        if (currentRunner != null && currentRunner.isRunning()) {
            currentRunner.setStartedFromGui(true);
        }
    }

    /**
     * Cancels without a reason string and only while the runner reports it is running, unlike
     * CancelAction, which passes a reason and skips the running check.
     */
    public void cancel() {
        if (currentRunner != null && currentRunner.isRunning()) {
            currentRunner.cancel(null);
        }
    }

    /**
     * Runs with an empty property map; the returned runner becomes the target of cancel and
     * CancelAction.
     */
    protected void runTestSuite() {
        currentRunner = getModelItem().run(new StringToObjectMap(), true);
    }

    /**
     * Sets the initial enabled state of Run and Cancel, then builds the toolbar and progress bar
     * that getToolBar and getProgressPanel hand out.
     */
    private JComponent createHeaderPanel() {

        // If the test monitor already has a running item with this suite's id, for example when
        // the panel is opened mid-run, only Cancel is offered; otherwise Run requires at least one
        // test case.
        if (SoapUI.getTestMonitor().hasRunningTestModelItem(getModelItem().getId())) {
            cancelAction.setEnabled(true);
            runAction.setEnabled(false);
        } else {
            cancelAction.setEnabled(false);
            runAction.setEnabled(getModelItem().getTestCaseCount() > 0);
        }
        toolBar = UISupport.createToolbar();
        addToolbarActions(toolBar);

        toolBar.addGlue();
        toolBar.add(UISupport.createToolbarButton(new ShowOnlineHelpAction("/structure/suites/start")));

        // The maximum is the test case count at build time; updateProgressFromLastRun and each
        // run's beforeRun reset it to the current count.
        progressBar = new JProgressBar(0, getModelItem().getTestCaseCount());
        progressPanel = UISupport.createProgressBarPanel(progressBar, 10, false);
        // Shows the outcome of earlier runs as recorded by the test monitor, so a freshly opened
        // panel is not blank.
        updateProgressFromLastRun();

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(toolBar, BorderLayout.PAGE_START);
        panel.add(progressPanel, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Walks the test cases in order, skipping those with no recorded status; the colour and text
     * come from the last status seen, and the walk stops at the first FAILED. Example with three
     * cases whose statuses are none, FINISHED and FAILED: the first is skipped, the second paints
     * green with text FINISHED, the third paints red with text FAILED and breaks; the value is
     * then 1, so it is raised to the maximum of 3.
     */
    private void updateProgressFromLastRun() {
        // Never incremented, so the value is either 0 (no status found) or 1, which is all the
        // check after the loop needs.
        int count = 1;
        boolean stopIteration = false;
        progressBar.getModel().setMaximum(getModelItem().getTestCaseCount());
        for (TestCase testCase : getModelItem().getTestCaseList()) {
            TestRunner.Status caseStatus = SoapUI.getTestMonitor().getLastRunStatus(testCase);
            // Test cases that have never run leave the bar untouched.
            if (caseStatus == null) {
                continue;
            }
            // A failure colours the bar red and ends the walk, so later FINISHED cases cannot turn
            // it green again.
            if (caseStatus == TestRunner.Status.FAILED) {
                progressBar.setForeground(Color.RED);
                stopIteration = true;
            } else if (caseStatus == TestRunner.Status.FINISHED) {
                progressBar.setForeground(Color.GREEN.darker());
            }

            progressBar.setString(caseStatus.toString());
            progressBar.setValue(count);
            if (stopIteration) {
                break;
            }
        }
        // Zero means no test case had a recorded status, so the text is cleared. With zero test
        // cases the maximum is 0 and the Swing range model clamps any value to 0, which also lands
        // here.
        if (progressBar.getValue() == 0) {
            progressBar.setIndeterminate(false);
            progressBar.setString("");
        } else {
            // Any recorded status fills the bar completely; the text and colour show the outcome.
            progressBar.setValue(progressBar.getMaximum());
        }
    }

    public JPanel getProgressPanel() {
        return progressPanel;
    }

    public JComponent getComponent() {
        return this;
    }

    /**
     * Extends the inherited inspectors with a property-expansion popup on the inherited setup and
     * teardown script editors, after the base class has added its inspectors.
     */
    @Override
    protected void addInspectors(JInspectorPanel inspectorPanel, String modelItemType,
                                 GroovyEditorModel setupModel, String setupPage, GroovyEditorModel teardownModel,
                                 String teardownPage) {
        super.addInspectors(inspectorPanel, modelItemType, setupModel, setupPage, teardownModel, teardownPage);

        PropertyExpansionPopupListener.enable(setupGroovyEditor, getModelItem());
        PropertyExpansionPopupListener.enable(tearDownGroovyEditor, getModelItem());
    }

    /**
     * Called from the run listener once the suite run ends: restores Run, disables Cancel, unlocks
     * the test case list and shows the runner status, red when the runner reports failure and
     * green otherwise.
     */
    protected void afterRun(WsdlTestSuiteRunner testRunner) {
        runAction.setEnabled(true);
        cancelAction.setEnabled(false);
        testCaseList.setEnabled(true);
        progressBar.setString(String.valueOf(testRunner.getStatus()));
        progressBar.setForeground(testRunner.isFailed() ? Color.RED : Color.GREEN.darker());

        // coveragePanel and projectCoverage are set or cleared together in buildCoveragePanel, so
        // this matches the attach condition in beforeRun.
        if (coveragePanel != null) {
            coveragePanel.update();
            for (TestCase testCase : getModelItem().getTestCaseList()) {
                testCase.removeTestRunListener(coverageRunListener);
            }
        }

        // Disabled in beforeRun so no report can be generated while the run is still producing
        // results.
        reportButton.setEnabled(true);
    }

    /**
     * Mirror of afterRun: locks Run, the test case list and the report button for the duration of
     * the run, and resets the bar to green.
     */
    protected void beforeRun() {
        runAction.setEnabled(false);
        // CancelAction does nothing without a runner. Cancel is therefore enabled only once a
        // runner has been recorded.
        cancelAction.setEnabled(currentRunner != null);
        testCaseList.setEnabled(false);
        progressBar.setForeground(Color.GREEN.darker());
        reportButton.setEnabled(false);

        // Coverage from earlier runs is cleared so that each run's data stands alone, and the
        // listener is attached to every test case currently in the suite.
        if (projectCoverage != null) {
            projectCoverage.clear();
            for (TestCase testCase : getModelItem().getTestCaseList()) {
                testCase.addTestRunListener(coverageRunListener);
            }
        }
    }

    /**
     * Releases every component that holds references to the model, then detaches both suite
     * listeners so the suite stops calling back into a closed panel; the result is whatever the
     * base release returns.
     */
    public boolean onClose(boolean canCancel) {
        if (suiteReport != null) {
            suiteReport.release();
        }
        if (coveragePanel != null) {
            coveragePanel.release();
        }

        if (projectCoverage != null) {
            projectCoverage.release();
        }

        if (reportScriptEditor != null) {
            reportScriptEditor.release();
        }

        if (reportParametersTable != null) {
            reportParametersTable.release();
        }

        // These are created in every build path, so they are released without a null check.
        propertiesTable.release();
        mainInspectorPanel.release();

        testCasesInspectorPanel.release();

        setupGroovyEditor.getEditor().release();
        tearDownGroovyEditor.getEditor().release();

        // Without this the suite would keep both listeners and keep calling the closed panel on
        // later runs.
        getModelItem().removeTestSuiteRunListener(testSuiteRunListener);
        getModelItem().removeTestSuiteListener(testSuiteListener);

        return super.release();
    }

    /**
     * Order sets the inspector order: description, properties, the inherited setup and teardown
     * inspectors, then report script and report parameters; Coverage is added as a tab rather than
     * an inspector.
     */
    protected void addTabs(JTabbedPane tabs, JInspectorPanel inspectorPanel) {
        // Java evaluates arguments left to right, so createDescriptionPanel assigns
        // descriptionArea before it is read as the focus component.
        inspectorPanel.addInspector(new JFocusableComponentInspector(
                createDescriptionPanel(), descriptionArea, "Description",
                "Description for this TestSuite", true));

        inspectorPanel.addInspector(new JComponentInspector(buildPropertiesPanel(), "Properties",
                "TestSuite level properties", true));

        addInspectors(inspectorPanel, "TestSuite", new SetupScriptGroovyEditorModel(),
                "/structure/suites/scripts/types/setup", new TearDownScriptGroovyEditorModel(), "/structure/suites/scripts/types/teardown");

        // Returns either the coverage panel, an error label or a license button, depending on
        // license and on whether coverage could be set up.
        tabs.addTab("Coverage", buildCoveragePanel());

        inspectorPanel.addInspector(new GroovyEditorInspector(buildReportScriptEditor(), "Report Script",
                "Script to run when generating TestSuite reports"));
        inspectorPanel.addInspector(new JComponentInspector(buildReportParametersPanel(), "Report Parameters",
                "Report properties", true));
    }

    /**
     * Keeps the table in propertiesTable so onClose can release it.
     */
    private JComponent buildPropertiesPanel() {
        JPanel panel = new JPanel(new BorderLayout());

        propertiesTable = createPropertyHolderTable();
        panel.add(propertiesTable, BorderLayout.CENTER);

        return panel;
    }

    /**
     * Overridable so that another panel can supply its own property table for the suite.
     */
    protected PropertyHolderTable createPropertyHolderTable() {
        return new PropertyHolderTable(getModelItem());
    }

    /**
     * The text area starts with the current description and writes every edit straight back to the
     * model.
     */
    private JPanel createDescriptionPanel() {
        JPanel descriptionPanel = new JPanel(new BorderLayout());
        descriptionArea = new JUndoableTextArea(getModelItem().getDescription());
        // Fires on any insert, remove or change, so the model's description always holds the
        // area's full text rather than a diff.
        descriptionArea.getDocument().addDocumentListener(new DocumentListenerAdapter() {
            @Override
            public void update(Document document) {
                getModelItem().setDescription(descriptionArea.getText());
            }
        });
        descriptionPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        descriptionPanel.add(new JScrollPane(descriptionArea), BorderLayout.CENTER);
        UISupport.addTitledBorder(descriptionPanel, "TestSuite Description");
        return descriptionPanel;
    }

    /**
     * The cast requires the model item to be a WsdlTestSuitePro, which holds the report parameters
     * shown here; any other suite type throws ClassCastException here.
     */
    private JComponent buildReportParametersPanel() {
        JPanel parametersPanel = new JPanel(new BorderLayout());
        reportParametersTable = new PropertyHolderTable(((WsdlTestSuitePro) getModelItem()).getReportParameters());
        parametersPanel.add(new JScrollPane(reportParametersTable), BorderLayout.CENTER);
        return parametersPanel;
    }

    /**
     * Wraps the report script model in an editor and adds the property-expansion popup; the editor
     * is released in onClose.
     */
    private GroovyEditorComponent buildReportScriptEditor() {
        reportScriptEditor = new GroovyEditorComponent(
                new ReportScriptGroovyEditorModel(),
                "/structure/suites/scripts/types/report");
        PropertyExpansionPopupListener.enable(reportScriptEditor, getModelItem());
        return reportScriptEditor;
    }

    /**
     * Without a valid license, a button offering the missing-license action takes the tab's place
     * and no coverage fields are set, so every coverage branch elsewhere is skipped.
     */
    private Component buildCoveragePanel() {
        if (LicenseManagerServiceFactory.isValidSoapUIProLicensePresent()) {
            CoverageConfig config = new CoverageConfig(getModelItem());
            try {
                // Any failure while building coverage is logged, both fields are reset to null and
                // a label takes the panel's place, leaving the rest of the panel working without
                // coverage.
                projectCoverage = new ProjectCoverage(getModelItem().getProject(), config, true);
                coveragePanel = new EnableableCoveragePanel(projectCoverage, true, "/projects/coverage/types/suite/start");
                coveragePanel.showAssertionTable();
                coverageRunListener = new CoverageTestRunListener();
                return coveragePanel;
            } catch (Exception e) {
                SoapUI.logError(e, "Couldn't initialize coverage functionality in TestSuite panel");
                projectCoverage = null;
                coveragePanel = null;
                return new JLabel("Failed to create Coverage Panel");
            }
        }
        return new JButton(EnterMissingLicenseAction.getInstance());
    }

    /**
     * Builds the run toolbar: Run, Cancel, the sequential/parallel toggle pair, the load-test
     * generator and finally the report button.
     */
    protected void addToolbarActions(JXToolBar toolBar) {

        // With reporting disabled, the button gets a disabled-report action and no suite report is
        // created; otherwise the report is built over the suite, which must then be a
        // WsdlTestSuitePro.
        if (SoapUI.getSettings().getBoolean("Disable Reporting")) {
            reportButton = UISupport.createToolbarButton(new CreateDisabledReportAction());
        } else {
            suiteReport = new WsdlTestSuiteReport((WsdlTestSuitePro) getModelItem());
            reportButton = UISupport.createToolbarButton(new CreateReportAction(suiteReport,
                    LicensedModule.SoapUIPro));
        }
        toolBar.add(UISupport.createToolbarButton(runAction));
        toolBar.add(UISupport.createToolbarButton(cancelAction));

        // The group makes the two run-type toggles mutually exclusive; each one writes its run
        // type to the model when clicked.
        ButtonGroup bg = new ButtonGroup();

        JToggleButton button = new JToggleButton(UISupport.createImageIcon("/sequential.gif"), true);
        button.setToolTipText("The selected TestCases are run in sequence");
        button.setPreferredSize(UISupport.getPreferredButtonSize());
        // Overrides the selected flag from the constructor, so the initial state follows the
        // suite's saved run type.
        button.setSelected(getModelItem().getRunType() == TestSuite.TestSuiteRunType.SEQUENTIAL);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getModelItem().setRunType(TestSuite.TestSuiteRunType.SEQUENTIAL);
            }
        });
        bg.add(button);

        JToggleButton button2 = new JToggleButton(UISupport.createImageIcon("/parallell.gif"));
        button2.setToolTipText("The selected TestCases are run in parallel");
        button2.setPreferredSize(UISupport.getPreferredButtonSize());
        button2.setSelected(getModelItem().getRunType() == TestSuite.TestSuiteRunType.PARALLEL);
        button2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getModelItem().setRunType(TestSuite.TestSuiteRunType.PARALLEL);
            }
        });
        bg.add(button2);

        toolBar.add(button);
        toolBar.add(button2);

        toolBar.add(UISupport.createToolbarButton(SwingActionDelegate.createDelegate("GenerateLoadUITestsTestSuiteAction",
                getModelItem(), null, "/load_test.png")));
        toolBar.addRelatedGap();

        toolBar.add(reportButton);
    }

    /**
     * Rename and clone go through named actions in the action registry, applied to this suite.
     */
    protected void renameModelItem() {
        SoapUI.getActionRegistry().performAction("RenameTestSuiteAction", getModelItem(), null);
    }

    protected void cloneModelItem() {
        SoapUI.getActionRegistry().performAction("CloneTestSuiteAction", getModelItem(), null);
    }

    /**
     * Reads and writes the suite's teardown script; its run action executes the teardown script
     * outside a real run.
     */
    private class TearDownScriptGroovyEditorModel extends ScriptGroovyEditorModel {
        public TearDownScriptGroovyEditorModel() {
            super("TearDown");
        }

        public String getScript() {
            return ProWsdlTestSuiteDesktopPanel.this.getModelItem().getTearDownScript();
        }

        public void setScript(String script) {
            ProWsdlTestSuiteDesktopPanel.this.getModelItem().setTearDownScript(script);
        }

        @Override
        public Action createRunAction() {
            return new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        // A mock runner supplies a runner and a suite run context, so the script
                        // can be tried from the editor; any exception is shown in an error dialog
                        // and not rethrown.
                        MockTestSuiteRunner runner = new MockTestSuiteRunner(ProWsdlTestSuiteDesktopPanel.this.getModelItem());
                        ProWsdlTestSuiteDesktopPanel.this.getModelItem()
                                .runTearDownScript((TestSuiteRunContext) runner.getRunContext(), runner);
                    } catch (Exception e1) {
                        UISupport.showErrorMessage(e1);
                    }
                }
            };
        }
    }

    /**
     * Both callbacks re-check the count instead of tracking it, so Run is enabled exactly when the
     * suite has one or more test cases after the change.
     */
    private final class InternalTestSuiteListener extends TestSuiteListenerAdapter {
        @Override
        public void testCaseAdded(TestCase testCase) {
            runAction.setEnabled(getModelItem().getTestCaseCount() > 0);
        }

        @Override
        public void testCaseRemoved(TestCase testCase) {
            runAction.setEnabled(getModelItem().getTestCaseCount() > 0);
        }
    }

    /**
     * Starts the run, then records an analytics event carrying the suite's run type name.
     */
    private class RunAction extends AbstractAction {
        public RunAction() {
            putValue(Action.SMALL_ICON, UISupport.createImageIcon("/start.png"));
            putValue(Action.SHORT_DESCRIPTION, "Runs the selected TestCases");
        }

        public void actionPerformed(ActionEvent e) {
            runModelItem();
            // Runs after runModelItem returns, so the recorded type is the one used for this run.
            Analytics.trackAction(ReadyApiActions.RUN_TEST_SUITE, "Type", getModelItem().getRunType().name());
        }
    }

    /**
     * Passes a reason to the runner; with no runner recorded yet it does nothing.
     */
    private class CancelAction extends AbstractAction {
        public CancelAction() {
            putValue(Action.SMALL_ICON, UISupport.createImageIcon("/stop.png"));
            putValue(Action.SHORT_DESCRIPTION, "Cancels ongoing TestCase runs");
        }

        public void actionPerformed(ActionEvent e) {
            if (currentRunner != null) {
                currentRunner.cancel("Cancelled from UI");
            }
        }
    }

    /**
     * Feeds each finished step result into projectCoverage while coverage collection is switched
     * on in the panel.
     */
    private final class CoverageTestRunListener extends TestRunListenerAdapter {
        @Override
        public void afterStep(TestCaseRunner testRunner, TestCaseRunContext runContext, TestStepResult result) {
            try {
                // Exceptions are logged and not rethrown, so a coverage error does not reach the
                // test run that reported the step.
                if (projectCoverage != null && coveragePanel.isCoverageEnabled()) {
                    projectCoverage.accumulateTestStep(result);
                }
            } catch (Exception ex) {
                SoapUI.logError(ex, "Couldn't collect coverage data");
            }
        }
    }

    /**
     * Declares the variable types the report script editor offers; the script text is stored on
     * the WsdlTestSuitePro.
     */
    private class ReportScriptGroovyEditorModel extends AbstractGroovyEditorModel {
        public ReportScriptGroovyEditorModel() {
            super(ProWsdlTestSuiteDesktopPanel.this.getModelItem(), "Report");

            setKeywordType("virtRunner", "com.welvitro.bridge.servicev");
            setKeywordType("log", Logger.class.getName());
            setKeywordType("report", WsdlTestSuiteReport.class.getName());
            setKeywordType("params", StringToObjectMap.class.getName());
            setKeywordType("testSuite", WsdlTestSuite.class.getName());
        }

        public String getScript() {
            return ((WsdlTestSuitePro) getModelItem()).getOnReportScript();
        }

        public void setScript(String script) {
            ((WsdlTestSuitePro) getModelItem()).setOnReportScript(script);
        }

        /**
         * Returns no run action, so the report script can only run through report generation, not
         * from the editor.
         */
        @Override
        public Action getRunAction() {
            return null;
        }

    }

    /**
     * Shared base of the setup and teardown editors: binds them to this suite and declares the
     * types of the log, runner, context, testSuite and virtRunner variables the scripts see.
     */
    private abstract class ScriptGroovyEditorModel extends AbstractGroovyEditorModel {
        public ScriptGroovyEditorModel(String type) {
            super(ProWsdlTestSuiteDesktopPanel.this.getModelItem(), type);

            setKeywordType("virtRunner", ReadyApiVirtRunner.class.getName());
            setKeywordType("log", Logger.class.getName());
            setKeywordType("runner", TestSuiteRunner.class.getName());
            setKeywordType("context", TestSuiteRunContext.class.getName());
            setKeywordType("testSuite", WsdlTestSuite.class.getName());
        }
    }

    /**
     * Same as the teardown model but bound to the setup script.
     */
    private class SetupScriptGroovyEditorModel extends ScriptGroovyEditorModel {
        public SetupScriptGroovyEditorModel() {
            super("Setup");
        }

        public String getScript() {
            return ProWsdlTestSuiteDesktopPanel.this.getModelItem().getSetupScript();
        }

        public void setScript(String script) {
            ProWsdlTestSuiteDesktopPanel.this.getModelItem().setSetupScript(script);
        }

        @Override
        public Action createRunAction() {
            return new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        MockTestSuiteRunner runner = new MockTestSuiteRunner(ProWsdlTestSuiteDesktopPanel.this.getModelItem());
                        ProWsdlTestSuiteDesktopPanel.this.getModelItem()
                                .runSetupScript((TestSuiteRunContext) runner.getRunContext(), runner);
                    } catch (Exception e1) {
                        UISupport.showErrorMessage(e1);
                    }
                }
            };
        }
    }

    /**
     * Receives suite run events and, for each running test case, step events; it keeps the
     * progress bar and run messages in step with the run.
     */
    private class InternalTestSuiteRunListener extends TestRunListenerAdapter implements
            TestSuiteRunListener {
        /**
         * Reset to 0 in beforeRun and raised once per finished test case and once more at the end
         * of the run.
         */
        private int completedCount;
        // Next 1-based step index for each running TestCase runner
        private final Map<TestCaseRunner, Integer> stepIndexes = new HashMap<TestCaseRunner, Integer>();


        /**
         * Resets panel state first, then announces the suite start with the current date and the
         * parallel flag taken from the run type.
         */
        @Override
        public void beforeRun(TestSuiteRunner testRunner, TestSuiteRunContext runContext) {
            ProWsdlTestSuiteDesktopPanel.this.beforeRun();

            testCaseList.reset();
            // The maximum follows the current test case count, which may have changed since the
            // panel was built.
            progressBar.setMaximum(getModelItem().getTestCaseCount());
            progressBar.setValue(0);
            progressBar.setString("");
            // Must be reset here because the same listener instance serves every run of this
            // suite.
            completedCount = 0;

            TestSuite testSuite = testRunner.getTestSuite();

            boolean parallel = getModelItem().getRunType() == TestSuite.TestSuiteRunType.PARALLEL;
            eventBus.post(new TestRunStartedMessage(testSuite.getName(), testSuite.getIcon(), "TestSuite [" + testSuite.getName() + "] started at "
                    + DateUtil.formatExtraFull(new Date()), true, parallel, true, getModelItem()));
            progressBar.setString("Running " + getModelItem().getName());
        }


        /**
         * Restores the controls, then posts one outcome message for the suite: cancelled and
         * failed runs become failure messages, any other status becomes a stop message.
         */
        @Override
        public void afterRun(TestSuiteRunner testRunner, TestSuiteRunContext runContext) {
            ProWsdlTestSuiteDesktopPanel.this.afterRun((WsdlTestSuiteRunner) testRunner);
            // With three test cases, afterTestCase has already brought the value to 3; this raises
            // it to 4, which the range model clamps to the maximum of 3.
            progressBar.setValue(++completedCount);

            WsdlTestSuiteRunner suiteRunner = (WsdlTestSuiteRunner) testRunner;
            String suiteName = testRunner.getTestRunnable().getName();

            // A cancelled run is reported as a failure, with the cancel reason and time taken in
            // the text.
            if (testRunner.getStatus() == TestRunner.Status.CANCELED) {
                eventBus.post(new TestRunFailedMessage("TestSuite [" + suiteName
                        + "] canceled [" + testRunner.getReason() + "], time taken = " + suiteRunner.getTimeTaken(), getModelItem()));
            } else if (testRunner.getStatus() == TestRunner.Status.FAILED) {

                // Builds "reason:error" when both exist, for example reason "Assertion failed" and
                // error "Timeout" give "Assertion failed:Timeout"; with only an error the text is
                // just the error.
                String errorMessage = suiteRunner.getReason();
                if (suiteRunner.getError() != null) {
                    errorMessage = errorMessage != null ? errorMessage + ":" : "";
                    errorMessage += suiteRunner.getError();
                }

                eventBus.post(new TestRunFailedMessage("TestSuite [" + suiteName
                        + "] failed [" + errorMessage + "], time taken = "
                        + suiteRunner.getTimeTaken(), getModelItem()));
            } else {
                eventBus.post(new TestRunStoppedMessage("TestSuite [" + suiteName
                        + "] finished with status [" + testRunner.getStatus()
                        + "], time taken = " + suiteRunner.getTimeTaken(), getModelItem()));
            }

            // The run diff is computed only when test history is on and the database schema is
            // compatible.
            if (TestHistory.isEnabled() && schemaChecker.isCompatibleWithSchema()) {
                postRunDiff();
            }
        }

        /**
         * Compares the latest recorded run with the baseline run and posts the diff; the second
         * argument tells receivers whether a baseline exists at all.
         */
        private void postRunDiff() {
            TestSuiteRun lastRun = latestRunsProvider.getLatestRun(getModelItem());
            TestSuiteRun baseline = latestRunsProvider.getBaselineRun(getModelItem());
            List diffs = runDiffTool.produceDiff(lastRun, baseline);
            eventBus.post(new AfterTestRunMessage(getModelItem(),
                    baseline != null, diffs, true));
        }

        /**
         * Shows "Running" for sequential runs and "Starting" for parallel ones, where several test
         * cases may be in progress at once, then announces the test case start.
         */
        @Override
        public void beforeTestCase(TestSuiteRunner testRunner, TestSuiteRunContext runContext, TestCase testCase) {

            boolean parallel = getModelItem().getRunType() == TestSuite.TestSuiteRunType.PARALLEL;
            if (!parallel) {
                progressBar.setString("Running " + testCase.getName());
            } else {
                progressBar.setString("Starting " + testCase.getName());
            }


            String name = testCase.getName();

            eventBus.post(new TestRunStartedMessage(testCase.getName(), testCase.getIcon(), "TestCase [" + name + "] started at "
                    + DateUtil.formatExtraFull(new Date()), false, parallel, parallel, getModelItem()));


            // Keeps cancel pointing at the runner that is actually driving the suite.
            currentRunner = (WsdlTestSuiteRunner) testRunner;

            // Attaching this listener to the test case is what routes its step results into
            // afterStep; afterTestCase detaches it again.
            testCase.addTestRunListener(this);
        }

        /**
         * Advances the bar, posts the test case outcome, detaches from the test case and drops its
         * step counter.
         */
        @Override
        public void afterTestCase(TestSuiteRunner testRunner, TestSuiteRunContext runContext,
                                  TestCaseRunner testCaseRunner) {
            currentRunner = (WsdlTestSuiteRunner) testRunner;
            // Called from the runner's callbacks and shared with afterRun; in parallel runs
            // several test cases may finish close together.
            progressBar.setValue(++completedCount);

            WsdlTestCaseRunner testRunner2 = (WsdlTestCaseRunner) testCaseRunner;
            String name = testCaseRunner.getTestCase().getName();

            if (testRunner2.getStatus() == TestRunner.Status.CANCELED) {
                eventBus.post(new TestRunFailedMessage("TestCase [" + name + "] canceled [" + testRunner2.getReason()
                        + "], time taken = " + testRunner2.getTimeTaken(), getModelItem()));
            } else if (testRunner2.getStatus() == TestRunner.Status.FAILED) {
                String errorMessage = testRunner2.getReason();
                if (testRunner2.getError() != null) {
                    errorMessage = errorMessage != null ? errorMessage + ":" : "";
                    errorMessage += testRunner2.getError();
                }

                eventBus.post(new TestRunFailedMessage("TestCase [" + name + "] failed [" + errorMessage
                        + "], time taken = " + testRunner2.getTimeTaken(), getModelItem()));
            } else {
                eventBus.post(new TestRunStoppedMessage("TestCase [" + name + "] finished with status [" + testRunner2.getStatus()
                        + "], time taken = " + testRunner2.getTimeTaken(), getModelItem()));

                // Only test cases that were neither cancelled nor failed trigger this extra update
                // message.
                eventBus.post(new TestStepNeighborUpdateMessage(testCaseRunner.getTestCase(), getModelItem()));
            }


            // Detaching here pairs with the attach in beforeTestCase, so a later standalone run of
            // the test case is not reported through this panel.
            testCaseRunner.getTestCase().removeTestRunListener(this);
            // Drops the step counter of this TestCase run.
            synchronized (this) {
                stepIndexes.remove(testCaseRunner);
            }
        }

        /**
         * Synchronized because in parallel runs several TestCases call this listener concurrently
         * and share stepIndexes.
         */
        @Override
        public synchronized void afterStep(TestCaseRunner testRunner, TestCaseRunContext runContext,
                                           TestStepResult result) {
            // Step results of a test case that also has a load test or security test running are
            // skipped, and the counter is not advanced.
            if (SoapUI.getTestMonitor().hasRunningLoadTest(testRunner.getTestCase())
                    || SoapUI.getTestMonitor().hasRunningSecurityTest(testRunner.getTestCase())) {
                return;
            }
            // A runner with no entry yet starts at 1; each step then stores the next number, so
            // three steps post 1, 2 and 3.
            Integer stepIndex = stepIndexes.get(testRunner);
            if (stepIndex == null) {
                stepIndex = 1;
            }
            eventBus.post(new TestRunTestStepResultMessage(result, getModelItem(), stepIndex));
            // Keyed by runner, so two test cases running in parallel keep separate counters.
            stepIndexes.put(testRunner, stepIndex + 1);
        }


    }

    /**
     * Invoked by the event bus; the id check keeps panels of other suites from reacting to this
     * suite's stop.
     */
    @Handler
    public void onTestSuiteStopNotification(TestModelItemStoppedMessage message) {
        // Matches on the model item id, the same id runModelItem announced when the run started.
        if(getModelItem().getId().equals(message.getModuleItemId())) {
            runAction.setEnabled(true);
            cancelAction.setEnabled(false);
        }
    }
}
