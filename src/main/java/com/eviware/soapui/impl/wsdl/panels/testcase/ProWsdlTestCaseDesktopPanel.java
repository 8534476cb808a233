/*
 * Builds and drives the desktop panel for one test case: a toolbar to run, cancel, loop and
 * configure it, a test step list with per-factory add buttons, inspectors for description,
 * properties, setup, teardown and report scripts, and licence-dependent tabs for coverage,
 * requirements, debugging and on-demand testing. The constructor only stores injected services,
 * and initialize must run next to build the layout, register listeners and set the first button
 * states. A run starts in runTestCase, and InternalTestRunListener then follows the run. It moves
 * the selection to each step, posts start, step, end and diff messages to the event bus, and
 * either loops the run or restores the controls. Load or security tests that use this case are
 * watched through the test monitor, which disables the shared controls and keeps the panel from
 * reacting to those runs. onClose cancels or keeps a live run, then unregisters every listener and
 * releases each sub-panel built here.
 */
package com.eviware.soapui.impl.wsdl.panels.testcase;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.coverage.CoverageConfig;
import com.eviware.soapui.impl.coverage.ProjectCoverage;
import com.eviware.soapui.impl.coverage.panels.EnableableCoveragePanel;
import com.eviware.soapui.impl.support.actions.ShowOnlineHelpAction;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlTestCasePro;
import com.eviware.soapui.impl.wsdl.actions.testcase.CreateDisabledReportAction;
import com.eviware.soapui.impl.wsdl.actions.testcase.CreateReportAction;
import com.eviware.soapui.impl.wsdl.history.LatestRunsProvider;
import com.eviware.soapui.impl.wsdl.history.TestCaseRun;
import com.eviware.soapui.impl.wsdl.panels.project.RequirementsPanel;
import com.eviware.soapui.impl.wsdl.panels.support.MockTestRunContext;
import com.eviware.soapui.impl.wsdl.panels.support.MockTestRunner;
import com.eviware.soapui.impl.wsdl.panels.support.ProgressBarTestCaseAdapter;
import com.eviware.soapui.impl.wsdl.panels.testcase.actions.SetCredentialsAction;
import com.eviware.soapui.impl.wsdl.panels.testcase.actions.SetEndpointAction;
import com.eviware.soapui.impl.wsdl.panels.teststeps.support.AbstractGroovyEditorModel;
import com.eviware.soapui.impl.wsdl.panels.teststeps.support.GroovyEditorModel;
import com.eviware.soapui.impl.wsdl.panels.teststeps.support.PropertyHolderTable;
import com.eviware.soapui.impl.wsdl.support.AbstractTestCaseRunner;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.registry.ProPlaceholderStepFactory;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepFactory;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepRegistry;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.TestPropertyHolder;
import com.eviware.soapui.model.environment.Environment;
import com.eviware.soapui.model.environment.EnvironmentChangeListener;
import com.eviware.soapui.model.project.ProjectListener;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.model.support.ProjectListenerAdapter;
import com.eviware.soapui.model.support.TestRunListenerAdapter;
import com.eviware.soapui.model.testsuite.LoadTestRunner;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.monitor.support.TestMonitorListenerAdapter;
import com.eviware.soapui.ready.virt.ReadyApiVirtRunner;
import com.eviware.soapui.reporting.reports.testcase.WsdlTestCaseReport;
import com.eviware.soapui.security.SecurityTestRunner;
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
import com.eviware.soapui.support.dnd.JListDragAndDropable;
import com.eviware.soapui.support.dnd.SoapUIDragAndDropHandler;
import com.eviware.soapui.support.propertyexpansion.PropertyExpansionPopupListener;
import com.eviware.soapui.support.swing.ComponentBag;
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
import java.awt.Component;
import java.awt.Dimension;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Document;

import net.engio.mbassy.listener.Handler;

import org.apache.log4j.Logger;

@ReadyApiEventHandler
public class ProWsdlTestCaseDesktopPanel extends KeySensitiveModelItemDesktopPanel<WsdlTestCase> implements RunnableDesktopPanel<TestCase> {
    /**
     * Step names whose add-button tooltip changes to a licence prompt in makeDescription when no
     * valid Pro licence is found.
     */
    private final List<String> licensedStepNames = Arrays.asList("XML-RPC", "DataSource", "DataSource Loop", "DataSink", "DataGen", "Assertion", "Send Mail",
            "File Wait", "Property Wait", "Create File", "TestComplete Integration");
    private JButton reportButton;
    private RequirementsPanel requirementsPanel;
    private TestCaseDebuggingPanel debuggingPanel;
    private ProjectCoverage projectCoverage;
    private EnableableCoveragePanel coveragePanel;
    private CoverageTestRunListener coverageRunListener;
    private WsdlTestCaseReport testCaseReport;
    private GroovyEditorComponent reportScriptEditor;
    private PropertyHolderTable reportParametersTable;
    private ProjectListener environmentChangeListener;
    private EnvironmentSwitchListener environmentSwitchListener;
    private LicenseManagerServiceFactory licenseManagerFactory;
    private SchemaVersionChecker schemaVersionChecker;
    /**
     * Set by the cancel action and cleared by the run action; while set, runTestCase restores the
     * idle controls and returns without starting a run.
     */
    public boolean canceled;
    protected JTextArea descriptionArea;
    protected TestOnDemandPanel testOnDemandPanel;
    /**
     * Cleared at each new start in runTestCase and in onClose; nothing shown here assigns it a
     * runner.
     */
    public TestCaseRunner lastRunner;
    private JProgressBar progressBar;
    private JTestStepList testStepList;
    private InternalTestRunListener internalRunListener = new InternalTestRunListener();
    private JButton runButton;
    private JButton cancelButton;
    /**
     * Runner returned by the latest start, used by cancel, onClose and the cancel action; it keeps
     * pointing at the finished runner after a run ends.
     */
    private TestCaseRunner currentRunner;
    private JButton setEndpointButton;
    private JButton setCredentialsButton;
    private JButton optionsButton;
    /**
     * Collects the run, options, cancel, credentials and endpoint buttons and the step list, so
     * updateControlStates can enable or disable them together.
     */
    private ComponentBag componentBag = new ComponentBag();
    private JToggleButton loopToggleButton;
    private ProgressBarTestCaseAdapter progressBarAdapter;
    private ProWsdlTestCaseDesktopPanel.InternalTestMonitorListener testMonitorListener;
    private PropertyHolderTable propertiesTable;
    private JInspectorPanel testStepsInspector;
    private JButton addLoadTestButton;
    private JButton addSecurityTestButton;
    private JInspectorPanel inspectorPanel;
    /**
     * Set in initialize from the model item, so it is null until initialize has run.
     */
    private WsdlTestCase testCase;
    private JXToolBar toolBar;
    private JPanel progressPanel;
    /**
     * Injected bus that receives the run lifecycle messages, whereas event registration and the
     * started message use the bus from ReadyApiCoreModule.
     */
    private ReadyApiEventBus eventBus;
    private LatestRunsProvider latestRunsProvider;
    private TestRunDiffTool diffTool;

    @Inject
    public ProWsdlTestCaseDesktopPanel(@Assisted WsdlTestCase testCase,
                                       LicenseManagerServiceFactory licenseManagerServiceFactory,
                                       ReadyApiEventBus eventBus,
                                       LatestRunsProvider latestRunsProvider,
                                       TestRunDiffTool diffTool,
                                       SchemaVersionChecker schemaVersionChecker) {
        // The constructor builds no UI; all components and listeners are created in initialize.
        super(testCase);
        this.eventBus = eventBus;
        this.diffTool = diffTool;
        this.latestRunsProvider = latestRunsProvider;
        this.licenseManagerFactory = licenseManagerServiceFactory;
        this.schemaVersionChecker = schemaVersionChecker;
    }

    /**
     * Lets the step list be a drag source, mapping list rows to model items and back.
     */
    public static class ModelItemListDragAndDropable extends JListDragAndDropable<JList> {
        public ModelItemListDragAndDropable(JList list, WsdlTestCase testCase) {
            super(list, testCase);
        }

        public ModelItem getModelItemAtRow(int row) {
            return (ModelItem) getList().getModel().getElementAt(row);
        }

        /**
         * Compares with == rather than equals, so only the exact model instance matches; returns
         * -1 when the item is not in the list.
         */
        public int getModelItemRow(ModelItem modelItem) {
            ListModel listModel = getList().getModel();

            for (int c = 0; c < listModel.getSize(); c++) {
                if (listModel.getElementAt(c) == modelItem) {
                    return c;
                }
            }

            return -1;
        }

        @Override
        public Component getRenderer(ModelItem modelItem) {
            // Draws the dragged item with the list's own cell renderer, as if it were selected and
            // focused.
            return getList().getCellRenderer().getListCellRendererComponent(getList(), modelItem, getModelItemRow(modelItem), true, true);
        }

        @Override
        public void setDragInfo(String info) {
            // Turns an empty drag info string into null, so "" and null are handled the same way.
            super.setDragInfo(info == null || info.length() == 0 ? null : info);
        }
    }

    public void initialize() {
        // Registers this panel so the @Handler method receives stop notifications; the matching
        // unregister is in finalize.
        ReadyApiCoreModule.getEventBus().register(this);
        testCase = getModelItem();
        // The layout must exist before updateControlStates and the checks below, since they touch
        // buttons built here.
        buildLayout();
        setPreferredSize(new Dimension(400, 550));
        updateControlStates();
        // If a load or security test is running on this case, updateControlStates has already
        // disabled the controls. Otherwise, a run already known to the monitor (for example one
        // started elsewhere) disables Run, and no run disables Cancel.
        if (cancelButton != null) {
            if (!SoapUI.getTestMonitor().hasRunningLoadTest((TestCase) getModelItem()) && !SoapUI.getTestMonitor().hasRunningSecurityTest((TestCase) getModelItem())) {
                if (SoapUI.getTestMonitor().hasRunningTestModelItem((testCase).getId())) {
                    runButton.setEnabled(false);
                } else {
                    cancelButton.setEnabled(false);
                }
            }
        }

        // The internal listener is added after the layout because its callbacks use runButton,
        // cancelButton and testStepList.
        getModelItem().addTestRunListener(internalRunListener);
        progressBarAdapter = new ProgressBarTestCaseAdapter(progressBar, getModelItem());
        testMonitorListener = new InternalTestMonitorListener();
        SoapUI.getTestMonitor().addTestMonitorListener(testMonitorListener);
        DragSource dragSource = DragSource.getDefaultDragSource();
        SoapUIDragAndDropHandler dragAndDropHandler = new SoapUIDragAndDropHandler(
                new ModelItemListDragAndDropable(getTestStepList().getTestStepList(), getModelItem()),
                DnDConstants.ACTION_COPY_OR_MOVE);
        // The gesture recognizer goes on the inner JList that the JTestStepList wraps, so drags
        // start from the list rows.
        dragSource.createDefaultDragGestureRecognizer(getTestStepList().getTestStepList(), DnDConstants.ACTION_COPY_OR_MOVE,
                dragAndDropHandler);
    }

    protected JTestStepList getTestStepList() {
        return testStepList;
    }

    /**
     * Creates the toolbar buttons and places them in order through addToolbarActions, which
     * subclasses may override; the help button is pushed to the far right by horizontal glue.
     */
    protected void buildToolbar() {
        toolBar = UISupport.createToolbar();


        runButton = UISupport.createToolbarButton(new RunTestCaseAction());
        optionsButton = UISupport.createToolbarButton(SwingActionDelegate.createDelegate("TestCaseOptionsAction",
                getModelItem(), null, "/options.gif"));
        optionsButton.setText(null);
        // Cancel starts disabled; initialize and the run listener turn it on and off as runs start
        // and end.
        cancelButton = UISupport.createToolbarButton(new ProWsdlTestCaseDesktopPanel.CancelRunTestCaseAction(), false);
        loopToggleButton = new JToggleButton(UISupport.createImageIcon("/loop.png"));
        loopToggleButton.setPreferredSize(UISupport.getPreferredButtonSize());
        loopToggleButton.setToolTipText("Loop TestCase continuously");
        setCredentialsButton = UISupport.createToolbarButton(new SetCredentialsAction(getModelItem()));
        setEndpointButton = UISupport.createToolbarButton(new SetEndpointAction(getModelItem()));
        // Only these five buttons join the component bag. The loop toggle and the add load or
        // security test buttons stay enabled while the bag is disabled.
        componentBag.add(runButton);
        componentBag.add(optionsButton);
        componentBag.add(cancelButton);
        componentBag.add(setCredentialsButton);
        componentBag.add(setEndpointButton);

        JButton toggleButton = UISupport.createToolbarButton(SwingActionDelegate.createDelegate("AddNewLoadTestFromTestCaseAction", getModelItem(), null, "/load_test.png"));
        addLoadTestButton = toggleButton;
        toggleButton = UISupport.createToolbarButton(SwingActionDelegate.createDelegate("AddNewSecurityTestAction", getModelItem(), null, "/security_test.png"));
        addSecurityTestButton = toggleButton;
        addToolbarActions(toolBar);
        toolBar.add(Box.createHorizontalGlue());
        toolBar.add(UISupport.createToolbarButton(new ShowOnlineHelpAction("/structure/cases/window/intro/start")));
    }

    /**
     * The toolbar and progress panel are built here but not added to this panel; callers obtain
     * them through getToolBar and getProgressPanel.
     */
    private void buildLayout() {
        JPanel headerPanel = new JPanel(new BorderLayout());
        buildToolbar();
        buildProgressBar();
        this.add(headerPanel, BorderLayout.NORTH);
        inspectorPanel = JInspectorPanelFactory.build(buildInspectorTabs());
        inspectorPanel.setDefaultDividerLocation(0.7f);

        // Opens the Description inspector first when the case has a description and the
        // show-descriptions setting is on; testStepsInspector is already set because
        // buildInspectorTabs ran at the line above.
        if (StringUtils.hasContent(getModelItem().getDescription()) && getModelItem().getSettings().getBoolean(UISettings.SHOW_DESCRIPTIONS)) {
            testStepsInspector.setCurrentInspector("Description");
        }
        this.add(inspectorPanel.getComponent(), BorderLayout.CENTER);
    }

    private JComponent buildInspectorTabs() {
        JTabbedPane tabs = new JTabbedPane(JTabbedPane.TOP);
        testStepsInspector = JInspectorPanelFactory.build(buildTestStepList(), 3);
        tabs.addTab("TestSteps", testStepsInspector.getComponent());
        // addTabs fills both the inspector below the step list and the other top-level tabs.
        addTabs(tabs, testStepsInspector);
        tabs.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        // Second listener on the same tab pane, separate from the one added in addTabs, that
        // lazily prepares the Test On Demand panel.
        tabs.addChangeListener(new ProWsdlTestCaseDesktopPanel.TestOnDemandTabChangeListener());
        return UISupport.createTabPanel(tabs, true);
    }

    /**
     * Adds one toolbar button per registered step factory in registry order. Placeholder factories
     * get a disabled button, and a separator follows the types JMS, transfer, datasourceloop,
     * calltestcase and manualTestStep to split the toolbar into groups.
     */
    protected JComponent buildTestStepList() {
        JPanel panel = new JPanel(new BorderLayout());

        JXToolBar toolBar = UISupport.createToolbar();
        for (WsdlTestStepFactory testStepFactory : WsdlTestStepRegistry.getInstance().getFactories()) {
            JButton button = UISupport.createToolbarButton(new AddWsdlTestStepAction(testStepFactory));
            if (testStepFactory instanceof ProPlaceholderStepFactory) {
                button.setEnabled(false);
            }
            toolBar.addFixed(button);

            String type = testStepFactory.getType();
            if (type.equals("JMS") || type.equals("transfer") || type.equals("datasourceloop") || type.equals("calltestcase")
                    || type.equals("manualTestStep")) {
                toolBar.addSeparator();
            }
        }

        panel.add(toolBar, BorderLayout.NORTH);

        testStepList = new JTestStepList(getModelItem());
        componentBag.add(testStepList);
        panel.add(testStepList, BorderLayout.CENTER);

        return panel;
    }

    private void buildProgressBar() {
        // The maximum is the step count when the panel is built; for example, a case with 5 steps
        // gives a 0..5 bar.
        progressBar = new JProgressBar(0, getModelItem().getTestStepCount());
        progressPanel = UISupport.createProgressBarPanel(progressBar, 10, false);
    }

    @Override
    protected void finalize() throws Throwable {
        // Undoes the registration made in initialize when the panel is garbage collected.
        ReadyApiCoreModule.getEventBus().unregister(this);

        super.finalize();
    }

    /**
     * Records the start with the event bus and the test monitor, starts the run, and then flags
     * the runner as started from the GUI when it is an AbstractTestCaseRunner.
     */
    @Override
    public void runModelItem() {

        String testCaseId = getModelItem().getId();
        ReadyApiCoreModule.getEventBus().post(new TestModelItemStartedMessage(testCaseId));
        SoapUI.getTestMonitor().modelItemStarted(testCaseId);
        runTestCase();
        if (currentRunner != null) {
            if (currentRunner instanceof AbstractTestCaseRunner) {
                ((AbstractTestCaseRunner) currentRunner).setStartedFromGui(true);
            }
        }
    }

    /**
     * Does nothing when no runner exists or it has already stopped; it passes null as the reason,
     * whereas the toolbar cancel passes a text.
     */
    @Override
    public void cancel() {
        if (currentRunner != null && currentRunner.isRunning()) {
            currentRunner.cancel(null);
        }
    }

    public JComponent getToolBar() {
        return this.toolBar;
    }

    @Override
    public JPanel getProgressPanel() {
        return progressPanel;
    }

    /**
     * Entry point for the Run button and for each loop iteration; the report button stays disabled
     * until afterRun enables it again.
     */
    protected void runTestCase() {
        if (reportButton != null) {
            reportButton.setEnabled(false);
        }
        // After a cancel, this path leaves the panel idle even if a loop iteration calls it again.
        if (canceled) {
            runButton.setEnabled(true);
            cancelButton.setEnabled(false);
            testStepList.setEnabled(true);
            return;
        }

        StringToObjectMap context = new StringToObjectMap();
        // Marks the run as interactive in the context passed to the test case.
        context.put("Interactive", Boolean.TRUE);
        lastRunner = null;
        currentRunner = getModelItem().run(context, true);
    }

    /**
     * Called from the run listener before each run that is not a load or security test, so
     * coverage counts start from empty for each run.
     */
    protected void beforeRun() {
        if (projectCoverage != null) {
            projectCoverage.clear();
        }
    }

    /**
     * Refreshes coverage and returns the run button, cancel button, report button and step list to
     * the idle state; the run listener calls it when no loop iteration follows.
     */
    protected void afterRun() {
        if (coveragePanel != null) {
            coveragePanel.update();
        }
        if (reportButton != null) {
            reportButton.setEnabled(true);
        }
        runButton.setEnabled(true);
        cancelButton.setEnabled(false);
        testStepList.setEnabled(true);
    }

    /**
     * Builds the add-step tooltip. Example: a factory named "DataSink" without a valid Pro licence
     * gets the licence message, while a name outside licensedStepNames always gets "Create a new
     * <name> TestStep".
     */
    protected String makeDescription(WsdlTestStepFactory factory) {
        if (licensedStepNames.contains(factory.getTestStepName()) &&
                !licenseManagerFactory.getLicenseManagerServiceForModule(LicensedModule.SoapUIPro).isLicenseValid()) {
            return "This test step requires a license. Click to update license.";
        } else {
            return new StringBuilder().append("Create a new ").append(factory.getTestStepName()).append(" TestStep").toString();
        }
    }

    protected JPanel buildDescriptionPanel() {
        JPanel totalPanel = new JPanel(new BorderLayout());
        descriptionArea = new JUndoableTextArea(getModelItem().getDescription());
        // Every edit to the text area writes the whole text back to the test case description.
        descriptionArea.getDocument().addDocumentListener(new DocumentListenerAdapter() {
            public void update(Document document) {
                getModelItem().setDescription(descriptionArea.getText());

            }
        });

        totalPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        totalPanel.add(new JScrollPane(descriptionArea), BorderLayout.CENTER);
        UISupport.addTitledBorder(totalPanel, "TestCase Description");
        return totalPanel;
    }

    protected JComponent buildPropertiesPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        propertiesTable = buildPropertiesTable();
        panel.add(propertiesTable, BorderLayout.CENTER);
        return panel;
    }

    protected PropertyHolderTable buildPropertiesTable() {
        // Assumes the model item is also a TestPropertyHolder, since the cast fails otherwise.
        return new PropertyHolderTable((TestPropertyHolder) getModelItem());
    }

    /**
     * Adds description, properties, setup, teardown and report inspectors below the step list, and
     * adds the coverage, requirements, debugging and Test On Demand tabs to the tab pane.
     */
    protected void addTabs(JTabbedPane tabbedPane, JInspectorPanel inspector) {
        // Java evaluates arguments left to right, so buildDescriptionPanel assigns descriptionArea
        // before it is passed as the focus component.
        inspector.addInspector(new JFocusableComponentInspector(buildDescriptionPanel(), descriptionArea, "Description", "TestCase Description", true));

        inspector.addInspector(new JComponentInspector(buildPropertiesPanel(), "Properties", "TestCase level properties", true));
        addInspectors(inspector, "TestCase",
                new SetupScriptGroovyEditorModel(), "/structure/cases/scripts/types/setup",
                new TearDownScriptGroovyEditorModel(), "/structure/cases/scripts/types/teardown");

        tabbedPane.addTab("Coverage", buildCoveragePanel());

        tabbedPane.addTab("Requirements", buildRequirementsPanel());
        tabbedPane.addTab("Debugging", buildDebuggingPanel());
        tabbedPane.addTab("Test On Demand", buildTestOnDemandPanel());
        // Activates the debugging panel each time its tab is selected; without a licence
        // debuggingPanel stays null and the tab holds a licence button, so the check never
        // matches.
        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (e.getSource() instanceof JTabbedPane) {
                    JTabbedPane pane = (JTabbedPane) e.getSource();
                    if (pane.getSelectedComponent() == debuggingPanel) {
                        debuggingPanel.activate();
                    }
                }
            }
        });


        inspector.addInspector(new GroovyEditorInspector(buildReportScriptEditor(), "Report Script",
                "Script to run when generating TestSuite reports"));
        inspector.addInspector(new JComponentInspector(buildReportParametersPanel(), "Report Parameters", "Report properties", true));
    }

    private JComponent buildReportParametersPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        // Needs the model item to be a WsdlTestCasePro; the table edits its report parameters, and
        // onClose releases it.
        reportParametersTable = new PropertyHolderTable(((WsdlTestCasePro) getModelItem()).getReportParameters());
        panel.add(new JScrollPane(reportParametersTable), BorderLayout.CENTER);
        return panel;
    }

    private GroovyEditorComponent buildReportScriptEditor() {
        reportScriptEditor = new GroovyEditorComponent(new ReportScriptGroovyEditorModel(), "/structure/projects/scripts/types/report");
        PropertyExpansionPopupListener.enable(reportScriptEditor, getModelItem());
        return reportScriptEditor;
    }

    /**
     * Returns one of three components: the coverage panel with its run listener when a Pro licence
     * is present, a label if building coverage throws, or a button that opens licence entry.
     */
    private JComponent buildCoveragePanel() {
        if (LicenseManagerServiceFactory.isValidSoapUIProLicensePresent()) {
            CoverageConfig coverageConfig = new CoverageConfig(getModelItem());
            try {
                projectCoverage = new ProjectCoverage(getModelItem().getTestSuite().getProject(), coverageConfig, true);
                coveragePanel = new EnableableCoveragePanel(projectCoverage, true, "/projects/coverage/types/case/start");
                coveragePanel.showAssertionTable();
                // The listener is registered only here, so coverage gathers step results only when
                // the panel was built successfully.
                coverageRunListener = new CoverageTestRunListener();
                getModelItem().addTestRunListener(coverageRunListener);

                return coveragePanel;
            } catch (Exception e) {
                e.printStackTrace();

                return new JLabel("Failed to create Coverage Panel");
            }
        } else {
            return new JButton(EnterMissingLicenseAction.getInstance());
        }
    }

    @Override
    protected void addInspectors(JInspectorPanel inspectorPanel, String modelTypeName, GroovyEditorModel setupGroovyEditorModel, String setupHelpPath, GroovyEditorModel teardownGroovyEditorModel, String teardownHelpPath) {
        setupGroovyEditor = new GroovyEditorComponent(setupGroovyEditorModel, setupHelpPath);
        inspectorPanel.addInspector(new GroovyEditorInspector(setupGroovyEditor, "Setup Script", "Script to run before running a " + modelTypeName));
        tearDownGroovyEditor = new GroovyEditorComponent(teardownGroovyEditorModel, teardownHelpPath);
        inspectorPanel.addInspector(new GroovyEditorInspector(tearDownGroovyEditor, "TearDown Script", "Script to run after a " + modelTypeName + " Run"));

        PropertyExpansionPopupListener.enable(setupGroovyEditor, getModelItem());
        PropertyExpansionPopupListener.enable(tearDownGroovyEditor, getModelItem());
    }

    private JComponent buildRequirementsPanel() {
        if (LicenseManagerServiceFactory.isValidSoapUIProLicensePresent()) {
            // Requires the project to be a WsdlProjectPro; without a licence, requirementsPanel
            // stays null and onClose skips it.
            requirementsPanel = new RequirementsPanel((WsdlProjectPro) getModelItem().getTestSuite().getProject(),
                    getModelItem());
            return requirementsPanel;
        } else {
            return new JButton(EnterMissingLicenseAction.getInstance());
        }
    }

    private Component buildDebuggingPanel() {
        if (LicenseManagerServiceFactory.isValidSoapUIProLicensePresent()) {
            debuggingPanel = new TestCaseDebuggingPanel((WsdlTestCasePro) getModelItem());
            return debuggingPanel;
        } else {
            return new JButton(EnterMissingLicenseAction.getInstance());
        }
    }

    /**
     * Places the buttons made in buildToolbar, then adds a report button and, when the case
     * belongs to a project, the environment listeners.
     */
    protected void addToolbarActions(JXToolBar toolbar) {
        toolbar.add(runButton);
        toolbar.add(cancelButton);
        toolbar.add(loopToggleButton);
        toolbar.addSeparator();
        toolbar.add(setCredentialsButton);
        toolbar.add(setEndpointButton);
        toolbar.addSeparator();
        toolbar.add(addLoadTestButton);
        toolbar.add(addSecurityTestButton);
        toolbar.addSeparator();
        toolbar.add(optionsButton);
        // When reporting is disabled, no WsdlTestCaseReport is made, so testCaseReport stays null
        // and onClose skips releasing it.
        if (SoapUI.getSettings().getBoolean("Disable Reporting")) {
            reportButton = UISupport.createToolbarButton(new CreateDisabledReportAction());
        } else {
            testCaseReport = new WsdlTestCaseReport((WsdlTestCasePro) getModelItem());
            reportButton = UISupport.createToolbarButton(new CreateReportAction(testCaseReport, LicensedModule.SoapUIPro));
        }
        toolbar.add(reportButton);

        // Both environment listeners are attached to the project; onClose removes them by looking
        // up the project again through ModelSupport.
        if ((getModelItem().getTestSuite().getProject()) != null) {
            WsdlProjectPro wsdlProjectPro = (WsdlProjectPro) getModelItem().getTestSuite().getProject();
            // The listener is given the endpoint button so it can update it when the project's
            // environments change.
            environmentChangeListener = new EnvironmentChangeListener(wsdlProjectPro, getSetEndpointButton());
            wsdlProjectPro.addProjectListener(environmentChangeListener);
            environmentSwitchListener = new ProWsdlTestCaseDesktopPanel.EnvironmentSwitchListener();
            wsdlProjectPro.addProjectListener(environmentSwitchListener);
        }
    }

    /**
     * Deals with a running run first, then releases the panels, coverage, report and listeners.
     * With canCancel, the user chooses in a dialog. Otherwise a running run is always canceled.
     */
    public boolean onClose(boolean canCancel) {
        // Only a runner in RUNNING status causes a prompt or a cancel; a finished or canceled
        // runner is left alone.
        if (canCancel) {
            if (currentRunner != null && currentRunner.getStatus() == TestRunner.Status.RUNNING) {
                Boolean result = UISupport.confirmOrCancel("Cancel running TestCase?", "Cancel Run");
                // A null answer means the dialog itself was canceled, so the panel stays open and
                // nothing is released.
                if (result == null) {
                    return false;
                }

                // On a "no" answer the run keeps going, but the panel is still closed and released
                // below.
                if (result && currentRunner != null) {
                    currentRunner.cancel(null);
                }
            }
        } else {
            if (currentRunner != null && currentRunner.getStatus() == TestRunner.Status.RUNNING) {
                if (currentRunner != null) {
                    currentRunner.cancel(null);
                }
            }
        }

        // Each optional part is released only if it was built, since licence checks and settings
        // may have left it null.
        if (coverageRunListener != null) {
            getModelItem().removeTestRunListener(coverageRunListener);
        }
        if (requirementsPanel != null) {
            requirementsPanel.release();
        }
        if (coveragePanel != null) {
            coveragePanel.release();
        }
        if (projectCoverage != null) {
            projectCoverage.release();
        }
        if (testCaseReport != null) {
            testCaseReport.release();
        }
        if (reportScriptEditor != null) {
            reportScriptEditor.release();
        }
        if (reportParametersTable != null) {
            reportParametersTable.release();
        }

        WsdlProject project = (WsdlProject) ModelSupport.getModelItemProject(getModelItem());
        if (project != null) {
            project.removeProjectListener(environmentChangeListener);
            project.removeProjectListener(environmentSwitchListener);
        }
        if (debuggingPanel != null) {
            debuggingPanel.release();
        }

        // These parts are always built by initialize, so they are released without null checks;
        // onClose therefore needs initialize to have run first.
        SoapUI.getTestMonitor().removeTestMonitorListener(testMonitorListener);
        getModelItem().removeTestRunListener(internalRunListener);
        testStepList.release();
        progressBarAdapter.release();
        propertiesTable.release();
        inspectorPanel.release();
        setupGroovyEditor.getEditor().release();
        tearDownGroovyEditor.getEditor().release();
        lastRunner = null;
        if (testOnDemandPanel != null) {
            testOnDemandPanel.release();
        }
        // The final result comes from the inherited release.
        return release();
    }


    protected Component buildTestOnDemandPanel() {
        testOnDemandPanel = new ProTestOnDemandPanel(getModelItem());
        return testOnDemandPanel;
    }

    /**
     * Feeds each step result into project coverage while coverage is enabled; any exception is
     * logged so it does not propagate out of the run callback.
     */
    private final class CoverageTestRunListener extends TestRunListenerAdapter {
        @Override
        public void afterStep(TestCaseRunner testRunner, TestCaseRunContext runContext, TestStepResult result) {
            try {
                if (coveragePanel.isCoverageEnabled()) {
                    projectCoverage.accumulateTestStep(result);
                }
            } catch (Exception e) {
                SoapUI.logError(e);
            }
        }
    }

    /**
     * Editor model for the report script, which is stored on WsdlTestCasePro. It declares the log,
     * report, params and testCase variables for the editor and offers no run action.
     */
    private class ReportScriptGroovyEditorModel extends AbstractGroovyEditorModel {
        public ReportScriptGroovyEditorModel() {
            super(getModelItem(), "Report");
            setKeywordType("log", Logger.class.getName());
            setKeywordType("report", WsdlTestCaseReport.class.getName());
            setKeywordType("params", StringToObjectMap.class.getName());
            setKeywordType("testCase", WsdlTestCase.class.getName());
        }

        public String getScript() {
            return ((WsdlTestCasePro) getModelItem()).getOnReportScript();
        }

        public Action getRunAction() {
            return null;
        }

        public void setScript(String script) {
            ((WsdlTestCasePro) getModelItem()).setOnReportScript(script);
        }
    }

    /**
     * Editor model for the setup script, whose run action runs the script on its own.
     */
    private class SetupScriptGroovyEditorModel extends ProWsdlTestCaseDesktopPanel.ScriptGroovyEditorModel {
        public SetupScriptGroovyEditorModel() {
            super("Setup");
        }

        /**
         * Runs the setup script against a MockTestRunner and MockTestRunContext, so it executes
         * without a real test run; any exception is shown in an error dialog.
         */
        public Action createRunAction() {
            return new AbstractAction() {

                public void actionPerformed(ActionEvent e) {
                    try {
                        MockTestRunner mockRunner = new MockTestRunner(getModelItem(),
                                SoapUI.ensureGroovyLog());
                        getModelItem().runSetupScript(new MockTestRunContext(mockRunner, null),
                                mockRunner);
                    } catch (Exception ex) {
                        UISupport.showErrorMessage(ex);
                    }
                }
            };
        }

        public String getScript() {
            return getModelItem().getSetupScript();
        }

        public void setScript(String script) {
            getModelItem().setSetupScript(script);
        }
    }

    /**
     * Teardown counterpart of the setup model; it reads and writes the teardown script.
     */
    private class TearDownScriptGroovyEditorModel extends ProWsdlTestCaseDesktopPanel.ScriptGroovyEditorModel {
        public TearDownScriptGroovyEditorModel() {
            super("TearDown");
        }

        /**
         * Runs the teardown script against a mock runner and context in the same way, and shows
         * any exception in a dialog.
         */
        public Action createRunAction() {
            return new AbstractAction() {

                public void actionPerformed(ActionEvent e) {
                    try {
                        MockTestRunner mockRunner = new MockTestRunner(getModelItem(),
                                SoapUI.ensureGroovyLog());
                        getModelItem().runTearDownScript(new MockTestRunContext(mockRunner, null),
                                mockRunner);
                    } catch (Exception ex) {
                        UISupport.showErrorMessage(ex);
                    }
                }
            };
        }

        public String getScript() {
            return getModelItem().getTearDownScript();
        }

        public void setScript(String script) {
            getModelItem().setTearDownScript(script);
        }
    }

    /**
     * Shared base for the setup and teardown models; it declares the virtRunner, log, testCase,
     * context and testRunner variables with their types for the script editor.
     */
    private abstract class ScriptGroovyEditorModel extends AbstractGroovyEditorModel {
        public ScriptGroovyEditorModel(String label) {
            super(getModelItem(), label);
            setKeywordType("virtRunner", ReadyApiVirtRunner.class.getName());
            setKeywordType("log", Logger.class.getName());
            setKeywordType("testCase", WsdlTestCase.class.getName());
            setKeywordType("context", TestCaseRunContext.class.getName());
            setKeywordType("testRunner", TestCaseRunner.class.getName());
        }
    }

    /**
     * Re-evaluates the control states whenever any load or security test starts or finishes, since
     * those runs may involve this case.
     */
    private final class InternalTestMonitorListener extends TestMonitorListenerAdapter {
        public void loadTestStarted(LoadTestRunner runner) {
            updateControlStates();
        }

        public void loadTestFinished(LoadTestRunner runner) {
            updateControlStates();
        }

        public void securityTestStarted(SecurityTestRunner runner) {
            updateControlStates();
        }

        public void securityTestFinished(SecurityTestRunner runner) {
            updateControlStates();
        }
    }

    /**
     * Example: while a load test on this case runs, busy is true and every component in the bag is
     * disabled. The endpoint button is also disabled whenever the project is in environment mode,
     * whatever busy is.
     */
    private void updateControlStates() {
        boolean busy = SoapUI.getTestMonitor().hasRunningLoadTest((TestCase) getModelItem()) || SoapUI.getTestMonitor().hasRunningSecurityTest((TestCase) getModelItem());
        componentBag.setEnabled(!busy);

        if ((getModelItem().getTestSuite().getProject().isEnvironmentMode())) {
            getSetEndpointButton().setEnabled(false);
        } else {
            getSetEndpointButton().setEnabled(!busy);
        }
    }

    /**
     * Each time the Test On Demand tab is selected, it makes sure the browser is set up and
     * initializes the locations cache.
     */
    private final class TestOnDemandTabChangeListener implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            JTabbedPane sourceTabbedPane = (JTabbedPane) e.getSource();
            Component selectedComponent = sourceTabbedPane.getSelectedComponent();
            if (selectedComponent.equals(testOnDemandPanel)) {
                testOnDemandPanel.ensureBrowserIsInitialized();
                testOnDemandPanel.initializeLocationsCache();
            }
        }
    }

    protected JButton getSetEndpointButton() {
        return setEndpointButton;
    }

    /**
     * Toolbar action that adds a step of one factory's type; its icon and tooltip come from the
     * factory.
     */
    private class AddWsdlTestStepAction extends AbstractAction implements Runnable {
        private final WsdlTestStepFactory factory;

        public AddWsdlTestStepAction(WsdlTestStepFactory factory) {
            this.factory = factory;
            putValue(SMALL_ICON, UISupport.createImageIcon(factory.getTestStepIconPath()));
            putValue(SHORT_DESCRIPTION, makeDescription(factory));
        }

        public void actionPerformed(ActionEvent e) {
            // Hands the action to SwingActionDelegate; the insertion itself is in run.
            SwingActionDelegate.invoke(this);
        }

        public void run() {
            // Inserts after the selected step. Example: with row 2 selected the new step goes to
            // index 3, and with no selection (-1) it goes to index 0.
            testCase.insertNewStep(factory, testStepList.getTestStepList().getSelectedIndex() + 1);
        }
    }

    /**
     * Follows runs of this case and updates the panel and event bus. Each callback does nothing
     * while a load or security test on the case is running, so those runs do not drive this UI.
     */
    public class InternalTestRunListener extends TestRunListenerAdapter {
        /**
         * 1-based step counter for result messages; afterStep raises it and afterRun resets it, so
         * a three-step run posts indices 1, 2 and 3.
         */
        private int stepIndex = 1;

        /**
         * Clears coverage, locks the controls and step list, removes the selection, and posts a
         * started message with the case name and the formatted start time.
         */
        public void beforeRun(TestCaseRunner testRunner, TestCaseRunContext runContext) {
            if (!SoapUI.getTestMonitor().hasRunningLoadTest((TestCase) getModelItem()) && !SoapUI.getTestMonitor().hasRunningSecurityTest((TestCase) getModelItem())) {
                ProWsdlTestCaseDesktopPanel.this.beforeRun();
                runButton.setEnabled(false);
                cancelButton.setEnabled(true);
                testStepList.setEnabled(false);
                testStepList.setSelectedIndex(-1);

                TestCase testCase = testRunner.getTestCase();
                eventBus.post(new TestRunStartedMessage(testCase.getName(), testCase.getIcon(),
                        new StringBuilder().append("TestCase [").append(testCase.getName()).append("] started at ").append(DateUtil.formatExtraFull(new Date())).toString(),
                        true, false, true, getModelItem()));
            }

        }

        /**
         * Selects the running step in the list, moving to the Swing event thread with invokeLater
         * when the callback comes from another thread.
         */
        public synchronized void beforeStep(TestCaseRunner testRunner, TestCaseRunContext runContext, final TestStep testStep) {
            if (!SoapUI.getTestMonitor().hasRunningLoadTest((TestCase) getModelItem()) && !SoapUI.getTestMonitor().hasRunningSecurityTest((TestCase) getModelItem())) {
                if (testStep != null) {

                    if (SwingUtilities.isEventDispatchThread()) {
                        testStepList.setSelectedValue(testStep, true);
                    } else {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                testStepList.setSelectedValue(testStep, true);
                            }
                        });
                    }
                }
            }

        }

        @Override
        public void afterStep(TestCaseRunner testRunner, TestCaseRunContext runContext, TestStepResult testStepResult) {
            if (!SoapUI.getTestMonitor().hasRunningLoadTest((TestCase) getModelItem()) && !SoapUI.getTestMonitor().hasRunningSecurityTest((TestCase) getModelItem())) {
                eventBus.post(new TestRunTestStepResultMessage(testStepResult, getModelItem(), stepIndex));
                stepIndex++;
            }

        }

        /**
         * Posts one outcome message: canceled with its reason, failed with reason and error, or
         * finished with its status, in which case a neighbor update follows. It then optionally
         * posts a diff and either starts the next loop iteration or restores the controls.
         */
        public void afterRun(TestCaseRunner testRunner, TestCaseRunContext runContext) {
            if (!SoapUI.getTestMonitor().hasRunningLoadTest(testRunner.getTestCase()) && !SoapUI.getTestMonitor().hasRunningSecurityTest(testRunner.getTestCase())) {
                // Assumes the runner is an AbstractTestCaseRunner, which provides the time taken
                // and the error.
                AbstractTestCaseRunner runner = (AbstractTestCaseRunner) testRunner;
                String testCaseName = testRunner.getTestCase().getName();
                if (testRunner.getStatus() == TestRunner.Status.CANCELED) {
                    eventBus.post(new TestRunFailedMessage(
                            new StringBuilder().append("TestCase [").append(testCaseName).append("] canceled [").append(testRunner.getReason()).append("], time taken = ").append(runner.getTimeTaken()).toString(),
                            getModelItem()));

                } else if (testRunner.getStatus() == TestRunner.Status.FAILED) {
                    String reason = runner.getReason();
                    // Example: reason "Timeout" with error E gives "Timeout:E", while a null
                    // reason with error E gives just "E"; with no error, the reason is used
                    // unchanged, even if null.
                    if (runner.getError() != null) {
                        if (reason != null) {
                            reason += ":";
                        } else {
                            reason = "";
                        }
                        reason += runner.getError();
                    }
                    eventBus.post(new TestRunFailedMessage(
                            new StringBuilder().append("TestCase [").append(testCaseName).append("] failed [").append(reason).append("], time taken = ").append(runner.getTimeTaken()).toString(),
                            getModelItem()));
                } else {
                    eventBus.post(new TestRunStoppedMessage(new StringBuilder().append("TestCase [").append(testCaseName).append("] finished with status [").append(testRunner.getStatus())
                            .append("], time taken = ").append(runner.getTimeTaken()).toString(), getModelItem()));
                    eventBus.post(new TestStepNeighborUpdateMessage(testRunner.getTestCase(), getModelItem()));
                }
                // A diff against the baseline is posted only when test history is enabled and the
                // stored schema is compatible.
                if (TestHistory.isEnabled() && (schemaVersionChecker.isCompatibleWithSchema())) {
                    publishDiffMessage();
                }

                // Loops only after a run that ended FINISHED with the toggle on; a canceled or
                // failed run ends the loop and restores the controls.
                if (loopToggleButton != null && loopToggleButton.isSelected() && testRunner.getStatus() == TestRunner.Status.FINISHED) {
                    if (SwingUtilities.isEventDispatchThread()) {
                        runTestCase();
                    } else {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                runTestCase();
                            }
                        });
                    }
                } else {
                    ProWsdlTestCaseDesktopPanel.this.afterRun();
                }

                // Reset only when the run was handled here, so the next run numbers its steps from
                // 1 again.
                stepIndex = 1;
            }
        }

        /**
         * Compares the latest stored run of this case with its baseline; the message states
         * whether a baseline exists and carries the diff list.
         */
        private void publishDiffMessage() {
            TestCaseRun newTcRun = latestRunsProvider.getLatestRun(testCase);
            TestCaseRun baselineRun = latestRunsProvider.getBaselineRun(testCase);
            List diffs = diffTool.produceDiff(newTcRun, baselineRun);

            eventBus.post(new AfterTestRunMessage(getModelItem(), baselineRun != null, diffs, true));
        }
    }

    public class CancelRunTestCaseAction extends AbstractAction {
        public CancelRunTestCaseAction() {
            putValue(SMALL_ICON, UISupport.createImageIcon("/stop.png"));
            putValue(SHORT_DESCRIPTION, "Stops running this testcase");
        }

        /**
         * Cancels the current run with a reason text, and sets canceled so that a pending loop
         * iteration does not start a new run.
         */
        public void actionPerformed(ActionEvent e) {
            if (currentRunner != null) {
                currentRunner.cancel("canceled in UI");
            }
            canceled = true;
        }
    }

    public class RunTestCaseAction extends AbstractAction {
        public RunTestCaseAction() {
            putValue(SMALL_ICON, UISupport.createImageIcon("/start.png"));
            putValue(SHORT_DESCRIPTION, "Runs this testcase");
        }

        /**
         * Clears the cancel flag before starting, so that a previous cancel does not block this
         * run.
         */
        public void actionPerformed(ActionEvent e) {
            canceled = false;
            runModelItem();
            Analytics.trackAction(ReadyApiActions.RUN_TEST_CASE);
        }
    }

    private class EnvironmentSwitchListener extends ProjectListenerAdapter {
        @Override
        public void environmentSwitched(Environment newEnvironment) {
            if (newEnvironment.getProject() == null) {
                setCredentialsButton.setEnabled(true);
            } else {
                setCredentialsButton.setEnabled(false);
            }
        }
    }

    /**
     * Called through the event bus registration made in initialize; only a stop message for this
     * case's id makes Run available and Cancel unavailable again.
     */
    @Handler
    public void onProjectStopNotification(TestModelItemStoppedMessage notification) {
        if (testCase.getId().equals(notification.getModuleItemId())) {
            runButton.setEnabled(true);
            cancelButton.setEnabled(false);
        }
    }
}
