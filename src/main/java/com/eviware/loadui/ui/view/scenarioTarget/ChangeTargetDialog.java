/*
 * Provides a modal dialog in which the user picks what a load scenario runs: a test case (existing
 * or cloned), a request taken from a project, or a REST request built from a typed URL.
 * buildContent calls initActionCards to build one card per mode and a matching left-hand list;
 * selecting a list entry stores its index in currentIdx and shows the card named by the entry's
 * code. handleOk reads currentIdx to choose the branch, builds or clones the test case in the
 * scenario's project, and posts the result on the event bus. It posts an
 * AddTargetToScenarioCommand when adding a target and a TestCaseUpdateCommand when replacing the
 * target passed to the constructor. The request and URL modes need a loadUI license: without one
 * their cards show only a warning and handleOk refuses them.
 */
package com.eviware.loadui.ui.view.scenarioTarget;

import com.eviware.loadui.api.events.command.targets.AddTargetToScenarioCommand;
import com.eviware.loadui.api.events.command.targets.TestCaseUpdateCommand;
import com.eviware.loadui.ui.view.scenarioTarget.common.DefinitionTree;
import com.eviware.loadui.ui.view.scenarioTarget.common.ProjectTree;
import com.eviware.soapui.SoapUI;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.actions.RestServiceBuilder;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rpc.XmlRpcRequest;
import com.eviware.soapui.impl.rpc.XmlRpcTestStepFactory;
import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlRequest;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.actions.project.FlatDialog;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.registry.RestRequestStepFactory;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestRequestStepFactory;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.impl.targets.TestCaseLoadTarget;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public class ChangeTargetDialog extends FlatDialog {

    private final static MessageSupport messageSupport = MessageSupport.getMessages(ChangeTargetDialog.class);

    /**
     * Each code is both the name of a card in actionCards and the code of a TargetItem, and
     * handleOk switches on it, so the three uses must stay in step.
     */
    final String caseCode = "CASE";
    final String urlCode = "URL";
    final String requestCode = "REQUEST";
    final String testCaseCode = "TestCase";

    /**
     * Null when the dialog adds a new target; set when it replaces an existing one.
     */
    private TestCaseLoadTarget target;
    private LoadScenario loadScenario;
    private JList itemList;
    private List<TargetItem> targetItemList;
    private CardLayout actionLayout;
    private JPanel actionCards;
    /**
     * Index into targetItemList of the chosen mode. It starts at 0, the test case entry, which is
     * also the card CardLayout shows first because it is added first.
     */
    private int currentIdx = 0;
    ReadyApiEventBus eventBus;

    public ChangeTargetDialog(final LoadScenario loadScenario, final ReadyApiEventBus eventBus) {
        super(messageSupport.get("LoadUIChangeTargetsDialog.ModeSet.Title"), "",
                "/loadui_ng/configure/targets/about",
                messageSupport.get("LoadUIChangeTargetsDialog.HelpLink.Title"), true);
        // The field initializer has already set isNewAction to false by this point, so this
        // assignment is what marks the add mode. The other constructor leaves it false.
        isNewAction = true;
        this.target = null;
        this.loadScenario = loadScenario;
        this.eventBus = eventBus;

        setResizable(false);
        Dimension dimension = new Dimension(700, 400);
        setPreferredSize(dimension);
    }

    public ChangeTargetDialog(final LoadScenario loadScenario, final TestCaseLoadTarget target, final ReadyApiEventBus eventBus) {
        super(messageSupport.get("LoadUIChangeTargetsDialog.ModeChange.Title"), "",
                "/loadui_ng/configure/targets/about",
                messageSupport.get("LoadUIChangeTargetsDialog.HelpLink.Title"), true);

        this.target = target;
        this.loadScenario = loadScenario;
        this.eventBus = eventBus;

        setResizable(false);
        Dimension dimension = new Dimension(700, 400);
        setPreferredSize(dimension);
    }

    /**
     * Copies the items into the Swing list model in their list order, so a list index equals the
     * index in targetItemList.
     */
    private class ItemListModel extends DefaultListModel {

        public ItemListModel(List<TargetItem> items) {
            for (TargetItem item : items) {
                addElement(item);
            }
        }
    }

    private class ItemListSelectionListener implements ListSelectionListener {
        @Override
        public void valueChanged(ListSelectionEvent event) {
            // The list model is built from targetItemList in the same order, so a list index maps
            // straight to its TargetItem. Its code is also the name of its card.
            // A cleared selection keeps the previous entry and its card.
            if (itemList.getSelectedIndex() < 0) {
                return;
            }
            currentIdx = itemList.getSelectedIndex();
            TargetItem idxObject = targetItemList.get(currentIdx);
            String cardCode = idxObject.getCode();
            actionLayout.show(actionCards, cardCode);
        }

    }

    /**
     * Draws each entry as an HTML label with a left margin, a selection-dependent background and a
     * bottom rule. Entries that need a license also get the license icon.
     */
    private class ItemListCellRenderer implements ListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            JPanel itemValue = new JPanel(new MigLayout("wrap 2", "0[grow, fill]10[]0", "0[]0"));
            JLabel label = new JLabel();

            label.setText("<html><p style='margin-left:15'>" + value.toString() + "</p></html>");
            label.setOpaque(true);
            label.setPreferredSize(new Dimension(50, 30));
            label.setFont(new Font("Dialog", Font.PLAIN, 14));
            label.setBackground(isSelected ? GlobalStyles.getDefaultSelectedColor() : GlobalStyles.getDefaultPanelBackgroundColor());
            label.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, GlobalStyles.defaultBorderColor()));

            if (((TargetItem) value).isNeedLicense()) {
                // Placing the text to the left puts the icon after the entry name.
                label.setHorizontalTextPosition(JLabel.LEFT);
                ImageIcon icon = getLicenseIcon();
                label.setIcon(icon);
            }

            return label;
        }
    }

    private JFormattedTextField urlTarget;
    private JTextField suiteName;
    private JTextField caseName;

    /**
     * Builds the URL card. Its suite and case name fields are also read by changeTargetToRequest
     * for the request mode, which works because both cards are built only when the license check
     * passes.
     */
    private JPanel getProjectURL() {
        // The starting names are made unique against the project. For example, if the base case
        // name is already used, the field starts with that name plus " 1".
        String baseName = getSuiteAvailableName(SINGLE_REQUEST_TESTS_SUITE_NAME);
        String baseCaseName = getCaseAvailableName(SINGLE_REQUEST_TESTS_CASE_NAME);

        JPanel contentPanel = new JPanel(new MigLayout("wrap 2", "0[]8[grow, fill]0"));
        contentPanel.setBorder(new EmptyBorder(0, 0, 0, 0));

        JLabel suiteLabel = new JLabel(messageSupport.get("LoadUIChangeTargetsDialog.Cards.URL.SuiteName"));
        contentPanel.add(suiteLabel);

        suiteName = new JTextField(baseName);
        suiteName.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String baseName = getSuiteAvailableName(SINGLE_REQUEST_TESTS_SUITE_NAME);
                if (StringUtils.isNullOrEmpty(suiteName.getText())) {
                    suiteName.setText(baseName);
                }
            }
        });
        contentPanel.add(suiteName);

        JLabel caseLabel = new JLabel(messageSupport.get("LoadUIChangeTargetsDialog.Cards.URL.CaseName"));
        contentPanel.add(caseLabel);

        caseName = new JTextField(baseCaseName);
        caseName.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String baseName = getCaseAvailableName(SINGLE_REQUEST_TESTS_CASE_NAME);
                if (StringUtils.isNullOrEmpty(caseName.getText())) {
                    caseName.setText(baseName);
                }
            }
        });
        contentPanel.add(caseName);

        JLabel urlLabel = new JLabel(messageSupport.get("LoadUIChangeTargetsDialog.Cards.URL.SetUrl"));
        contentPanel.add(urlLabel);

        java.net.URL u = null;

        try {
            u = new URL("");
        } catch (MalformedURLException ex) {
            // the field then starts without a value
        }
        urlTarget = new JFormattedTextField(u);
        contentPanel.add(urlTarget);

        return contentPanel;
    }

    private DefinitionTree stepTree;

    /**
     * With a license the tree offers requests from every workspace project as well as the
     * scenario's project; without one, only the scenario's project.
     */
    private JPanel getRequestBuilder() {
        JPanel contentPanel = new JPanel(new MigLayout("wrap 1", "0[grow, fill]0"));
        contentPanel.setBorder(new EmptyBorder(0, 0, 0, 0));

        JLabel requestLabel = new JLabel(messageSupport.get("LoadUIChangeTargetsDialog.Cards.Request.SelectTestStep"));
        contentPanel.add(requestLabel);
        if (isLicenseOk()) {
            List projectList = SoapUI.getWorkspace().getProjectList();
            stepTree = new DefinitionTree(projectList, this.loadScenario.getLoadTestFacade().getRAProject());
        } else {
            stepTree = new DefinitionTree(this.loadScenario.getLoadTestFacade().getRAProject());
        }
        contentPanel.add(stepTree);

        return contentPanel;
    }

    private ProjectTree caseTree;

    /**
     * Same license split as the request card, but the tree also receives the scenario and the
     * current target.
     */
    private JPanel getCaseBuilder() {
        JPanel contentPanel = new JPanel(new MigLayout("wrap 1", "0[grow, fill]0"));
        contentPanel.setBorder(new EmptyBorder(0, 0, 0, 0));

        JLabel requestLabel = new JLabel(messageSupport.get("LoadUIChangeTargetsDialog.Cards.Request.SelectTestCase"));
        contentPanel.add(requestLabel);

        if (isLicenseOk()) {
            List projectList = SoapUI.getWorkspace().getProjectList();
            caseTree = new ProjectTree(projectList, this.loadScenario, this.target);
        } else {
            caseTree = new ProjectTree(this.loadScenario, this.target);
        }
        contentPanel.add(caseTree);

        return contentPanel;
    }

    /**
     * Shown in place of the request and URL cards when no license is present; handleOk also
     * rejects those modes in that case.
     */
    private JPanel getEmptyBuilder() {
        JPanel contentPanel = new JPanel(new MigLayout("wrap 1", "0[grow, fill]0"));
        contentPanel.setBorder(new EmptyBorder(0, 0, 0, 0));

        JLabel requestLabel = new JLabel(messageSupport.get("LoadUIChangeTargetsDialog.LicenseWarning"));
        contentPanel.add(requestLabel);
        return contentPanel;
    }

    /**
     * Trimmed message texts used as base names. Being instance fields, they are set before any
     * constructor body runs, so the card builders can use them.
     */
    final String SINGLE_REQUEST_TESTS_SUITE_NAME = messageSupport.get("LoadUIChangeTargetsDialog.BaseSuiteName").trim();
    final String SINGLE_REQUEST_TESTS_CASE_NAME = messageSupport.get("LoadUIChangeTargetsDialog.DefaultTestCaseName").trim();
    final String SINGLE_REQUEST_TEST_STEP_NAME = messageSupport.get("LoadUIChangeTargetsDialog.DefaultTestStepName").trim();

    private boolean isNewAction = false;

    /**
     * Returns baseName unchanged if no load test item in the project has that name. Otherwise it
     * returns the first free "baseName_i" for i from 1 to 9999; for example, with "Suite" and
     * "Suite_1" taken it returns "Suite_2". If all of those are taken, it falls back to baseName.
     */
    private String getSuiteAvailableName(String baseName) {
        String result = baseName;
        int deep = 10000;

        loadScenario.getAvailableTargets();

        WsdlProject project = loadScenario.getLoadTestFacade().getRAProject();

        List<String> compareNames = new ArrayList<String>();
        List<LoadTestModelItem> items = project.getLoadUITestList();
        for (LoadTestModelItem item : items) {
            compareNames.add(item.getName());
        }

        if (!compareNames.contains(baseName)) {
            return result;
        }

        for (int i = 1; i < deep; i++) {
            String compareName = baseName + "_" + i;
            if (!compareNames.contains(compareName)) {
                return compareName;
            }
        }

        return result;
    }

    /**
     * Collects test case names from every suite of the project, so uniqueness holds project-wide
     * and not only per suite. The suffix uses a space, e.g. "Case" taken gives "Case 1". After
     * 9999 taken names it falls back to baseName.
     */
    private String getCaseAvailableName(String baseName) {
        String result = baseName;
        int deep = 10000;

        List<String> compareNames = new ArrayList<String>();
        WsdlProject project = loadScenario.getLoadTestFacade().getRAProject();
        List<WsdlTestSuite> suites = project.getTestSuiteList();
        for (WsdlTestSuite suite : suites) {
            List<WsdlTestCase> cases = suite.getTestCaseList();
            for (WsdlTestCase wsdlTestCase : cases) {
                compareNames.add(wsdlTestCase.getName());
            }
        }
        if (!compareNames.contains(baseName)) {
            return result;
        }

        for (int i = 1; i < deep; i++) {
            String compareName = baseName + " " + i;
            if (!compareNames.contains(compareName)) {
                return compareName;
            }
        }

        return result;
    }

    /**
     * Card order and list order must match: CardLayout shows the first added card, and the list
     * starts at index 0. Without a license the request and URL cards are the same warning panel,
     * so stepTree, suiteName, caseName and urlTarget are never created.
     */
    private void initActionCards() {
        actionLayout = new CardLayout();
        actionCards = new JPanel(actionLayout);

        actionCards.add(getCaseBuilder(), caseCode);

        if (isLicenseOk()) {
        	actionCards.add(getRequestBuilder(), requestCode);
        	actionCards.add(getProjectURL(), urlCode);
        } else {
        	actionCards.add(getEmptyBuilder(), requestCode);
        	actionCards.add(getEmptyBuilder(), urlCode);
        }

        targetItemList = new ArrayList<>();
        targetItemList.add(new TargetItem(caseCode, messageSupport.get("LoadUIChangeTargetsDialog.Menu.TestCaseName")));
        // The request and URL entries are marked as licensed so the renderer adds the license icon
        // to them.
        targetItemList.add(new TargetItem(requestCode, messageSupport.get("LoadUIChangeTargetsDialog.Menu.RequestName"), true));
        targetItemList.add(new TargetItem(urlCode, messageSupport.get("LoadUIChangeTargetsDialog.Menu.URLName"), true));
    }

    @Override
    protected synchronized void init() {
        super.init();
    }

    protected Component buildContent() {

        initActionCards();

        // The left column is fixed at 150 pixels for the mode list; the right column grows to hold
        // the cards.
        JPanel contentPanel = new JPanel(new MigLayout("gap rel 0", "0[150px!]10[grow, fill]10", "0[]0"));

        JPanel leftPanel = new JPanel(new MigLayout("gap rel 0", "0[ grow, fill]0", "0[]0"));
        leftPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, GlobalStyles.defaultBorderColor()));
        JPanel rightPanel = new JPanel(new MigLayout("gap rel 0", "0[ grow, fill]0", "0[]0"));

        contentPanel.add(leftPanel, "gaptop, h 100%, growx");
        contentPanel.add(rightPanel, "gaptop, h 100%, growx");

        ItemListModel itemListModel = new ItemListModel(targetItemList);
        itemList = new JList(itemListModel);
        itemList.setBorder(new EmptyBorder(0, 0, 0, 0));
        itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The selection is set before the listener is attached, so no card switch fires at
        // startup. The first card shows anyway, which matches index 0.
        itemList.setSelectedIndex(currentIdx);
        itemList.setCellRenderer(new ItemListCellRenderer());
        itemList.addListSelectionListener(new ItemListSelectionListener());

        leftPanel.add(itemList, "gaptop");

        rightPanel.add(actionCards, "gaptop");

        return contentPanel;
    }

    /**
     * Looks the suite up by exact name in the scenario's project and creates it when absent, so
     * callers always get a suite back.
     */
    private WsdlTestSuite getAvailableSuiteByName(String suiteValueName) {
        WsdlProject project = loadScenario.getLoadTestFacade().getRAProject();

        WsdlTestSuite testSuite = project.getTestSuiteByName(suiteValueName);

        if (testSuite == null) {
            testSuite = project.addNewTestSuite(suiteValueName);
        }
        return testSuite;
    }

    private void selectAndShowLoadUITest() {
        LoadTestModelItem loadUITest = this.loadScenario.getLoadTestFacade().getLoadTestModelItem();
        UISupport.selectAndShow(loadUITest);
    }

    /**
     * Copies the test case selected in caseTree into the scenario's project. It first finds the
     * interfaces that the copy needs and the project lacks, asks before importing them, and then
     * imports the case under a unique name. It returns null when the user declines, and handleOk
     * then returns false.
     */
    private WsdlTestCase createClonedTestCase() {

        WsdlTestCase testCase = caseTree.getSelectedTestCase();
        WsdlTestSuite clonedTestSuite = testCase.getTestSuite();
        WsdlProject targetProject = this.loadScenario.getLoadTestFacade().getRAProject();

        Set<Interface> requiredInterfaces = new HashSet<>();

        // Interfaces are gathered from every step of every test case in the selected case's suite,
        // not just the selected case.
        for (int i = 0; i < clonedTestSuite.getTestCaseCount(); i++) {
            WsdlTestCase localTestCase = clonedTestSuite.getTestCaseAt(i);
            for (int y = 0; y < localTestCase.getTestStepCount(); y++) {
                WsdlTestStep testStep = localTestCase.getTestStepAt(y);
                requiredInterfaces.addAll(testStep.getRequiredInterfaces());
            }
        }

        if (requiredInterfaces.size() > 0) {
            // When the target project has no interfaces, every required interface counts as
            // missing and this filtering is skipped.
            if (targetProject.getInterfaceCount() > 0) {

                // The map is keyed by technical id, so an interface already present in the project
                // under the same id is dropped. If two required interfaces share an id, only the
                // last one put stays in the map and survives retainAll.
                Map<String, Interface> bindings = new HashMap<>();

                for (Interface interfaceItem : requiredInterfaces) {
                    bindings.put(interfaceItem.getTechnicalId(), interfaceItem);
                }

                for (Interface interfaceItem : targetProject.getInterfaceList()) {
                    bindings.remove(interfaceItem.getTechnicalId());
                }
                requiredInterfaces.retainAll(bindings.values());
            }
        }

        if (requiredInterfaces.size() > 0) {
            String targetProjectName = this.loadScenario.getLoadTestFacade().getRAProject().getName();
            // Builds the confirmation text: a heading naming the project, one line per missing
            // interface as "name [technical id]", then a closing message.
            String msg = String.format(messageSupport.get("LoadUIChangeTargetsDialog.RequiredInterfaces"), targetProjectName) + "\r\n\r\n";
            for (Interface interfaceItem : requiredInterfaces) {
                msg += interfaceItem.getName() + " [" + interfaceItem.getTechnicalId() + "]" + "\r\n";
            }

            msg += "\r\n" + messageSupport.get("LoadUIChangeTargetsDialog.RequiredInterfacesAppend");

            boolean result = UISupport.confirm(msg, messageSupport.get("LoadUIChangeTargetsDialog.Confirms.CloneCase"));

            if (!result) {
                return null;
            }

            // Both boolean flags are passed as true for every import.
            for (Interface interfaceItem : requiredInterfaces) {
                targetProject.importInterface((AbstractInterface) interfaceItem, true, true);
            }
        }

        String targetTestSuiteName = messageSupport.get("LoadUIChangeTargetsDialog.CloneSuiteName");
        WsdlTestSuite targetTestSuite = this.getAvailableSuiteByName(targetTestSuiteName);

        // The clone's name is formatted from the source case name and its project name, then made
        // unique across all cases in the project.
        final String name = getCaseAvailableName(String.format(messageSupport.get("LoadUIChangeTargetsDialog.CloneCaseName"), testCase.getName(), testCase.getProject().getName()));

        WsdlTestCase newTestCase = targetTestSuite.importTestCase(testCase, name, -1, true, true, true);

        return newTestCase;
    }

    /**
     * Returns true for an empty string, for text that does not start with "http" in any letter
     * case, or for text that java.net.URL rejects. Otherwise returns false.
     */
    private boolean isUrlInvalid(String url) {
        boolean result = false;
        if (org.apache.commons.lang.StringUtils.isEmpty(url)) {
            return true;
        }

        if (!url.toLowerCase().startsWith("http")) {
            return true;
        }
        try {
            new URL(url);
        } catch (MalformedURLException me) {
            return true;
        }

        return result;
    }

    @Override
    protected boolean handleOk() {
        final String URL_EREGI_VALIDATION = "http(s)?://\\S+";
        final String EMPTY_PROTOCOL_NAME = "http://";

        // currentIdx always points at an entry, because the selection listener ignores a cleared
        // selection.
        TargetItem idxObject = targetItemList.get(currentIdx);
        switch (idxObject.getCode()) {
            case caseCode:
                if (caseTree.getSelectedTestCase() != null) {
                    // Replace mode: the constructor was given an existing target, whose id and
                    // think time go into the update command.
                    if (!isNewAction) {

                        // No target for the selected case means it has to be cloned into the
                        // scenario's project first. Otherwise the selected case is used as is.
                        if (caseTree.getSelectedTarget() == null) {
                            WsdlTestCase newTestCase = createClonedTestCase();
                            if (newTestCase == null) {
                                return false;
                            }
                            // The update keeps the old target's scene id; changeTargetToRequest
                            // instead uses the scenario's current scene item id.
                            eventBus.post(new TestCaseUpdateCommand(target.getId(), newTestCase, target.getThinkTime(), target.getSceneId()));
                            selectAndShowLoadUITest();
                        } else {
                            eventBus.post(new TestCaseUpdateCommand(target.getId(), caseTree.getSelectedTestCase(), target.getThinkTime(), target.getSceneId()));
                        }
                    } else {

                        if (caseTree.getSelectedTarget() == null) {
                            WsdlTestCase newTestCase = createClonedTestCase();
                            if (newTestCase == null) {
                                return false;
                            }
                            // A new target for the clone is bound to the scenario's scene item,
                            // with "empty" as the third argument.
                            TestCaseLoadTarget loadTarget = new TestCaseLoadTarget(newTestCase, loadScenario.getSceneItem().getId(), "empty");
                            eventBus.post(new AddTargetToScenarioCommand(loadScenario.getLoadTestFacade().getProjectId(), loadScenario, loadTarget));
                            selectAndShowLoadUITest();
                        } else {
                            // An existing target is added with postAsync, while the other branches
                            // use post.
                            eventBus.postAsync(new AddTargetToScenarioCommand(loadScenario.getLoadTestFacade().getProjectId(), loadScenario, caseTree.getSelectedTarget()));
                        }
                    }
                    return true;
                } else {
                    UISupport.showErrorMessage(messageSupport.get("LoadUIChangeTargetsDialog.Exception.SelectCorrectTestCase"));
                    return false;
                }
            case requestCode:
            	// The license is checked again here, and not only when the cards were built.
            	if (!isLicenseOk()) {
                    UISupport.showErrorMessage(messageSupport.get("LoadUIChangeTargetsDialog.LicenseWarning"));
                    return false;
                }
                if (stepTree.getSelectedRequest() != null) {
                    return changeTargetToRequest(stepTree.getSelectedRequest());
                } else {
                    UISupport.showErrorMessage(messageSupport.get("LoadUIChangeTargetsDialog.Exception.SelectCorrectRequest"));
                    return false;
                }
            case urlCode:
            	if (!isLicenseOk()) {
                    UISupport.showErrorMessage(messageSupport.get("LoadUIChangeTargetsDialog.LicenseWarning"));
                    return false;
                }
                // The suite is only looked up here; changeTargetToRequest creates it when needed.
                WsdlTestSuite testSuite = loadScenario.getLoadTestFacade().getRAProject().getTestSuiteByName(suiteName.getText());

                if (testSuite != null)
                for (WsdlTestCase testCase : testSuite.getTestCaseList()) {

                    if (testCase.getName().trim().equalsIgnoreCase(caseName.getText().trim())) {
                        UISupport.showErrorMessage(messageSupport.get("LoadUITestFromURLCreator.MessageError.TestCaseNameDuplicated"));
                        return false;
                    }
                }

                // A null field text is treated as empty, so both end in the same error.
                String currentURL = urlTarget.getText() == null ? "" : urlTarget.getText();

                if (StringUtils.isNullOrEmpty(currentURL)) {
                    UISupport.showErrorMessage(messageSupport.get("LoadUIChangeTargetsDialog.Exception.SetCorrectURL"));
                    return false;
                } else {
                    try {
                        RestServiceBuilder serviceBuilder = new RestServiceBuilder();
                        String url = (currentURL.toLowerCase().matches(URL_EREGI_VALIDATION)) ? currentURL : (EMPTY_PROTOCOL_NAME + currentURL);
                        if (isUrlInvalid(url)) {
                            UISupport.showErrorMessage(String.format(messageSupport.get("LoadUITestFromURLCreator.MessageError.ThisURLISInvalid"), url));
                            return false;
                        }
                        RestRequest request = serviceBuilder.createRestService(
                                this.loadScenario.getLoadTestFacade().getRAProject(), url);

                        return changeTargetToRequest(request);
                    } catch (Exception ex) {
                        UISupport.showErrorMessage(String.format(messageSupport.get("LoadUIChangeTargetsDialog.Exception.URLIsInvalid"), ex.getMessage()));
                        return false;
                    }
                }
            default:
                break;
        }
        return false;
    }

    /**
     * Puts the request into a new test case and makes that case the scenario's target. The case is
     * added to the suite named in suiteName (created if absent) and named from caseName. The step
     * name is the request name, or the default step name when that is empty.
     */
    private boolean changeTargetToRequest(Request request) {
        this.loadScenario.getLoadTestFacade().getRAProject();

        String suiteValueName = suiteName.getText();
        WsdlTestSuite testSuite = getAvailableSuiteByName(suiteValueName);

        String caseValueName = caseName.getText();

        WsdlTestCase testCase = testSuite.addNewTestCase(caseValueName);

        TestStepConfig requestStepConfig = null;

        String requestName = request.getName();
        if (StringUtils.isNullOrEmpty(requestName)) {
            requestName = SINGLE_REQUEST_TEST_STEP_NAME;
        }

        // The step config factory is chosen by the runtime request type. Any other type returns
        // false, but by then the suite and an empty test case already exist in the project.
        if (request instanceof RestRequest) {
            requestStepConfig = RestRequestStepFactory.createConfig((RestRequest) request, requestName);
        } else if (request instanceof WsdlRequest) {
            requestStepConfig = WsdlTestRequestStepFactory.createConfig((WsdlRequest) request, requestName);
        } else if (request instanceof XmlRpcRequest) {
            requestStepConfig = XmlRpcTestStepFactory.createConfig((XmlRpcRequest) request, requestName);
        } else {
            return false;
        }

        testCase.addTestStep(requestStepConfig);

        LoadTestModelItem loadUITest = this.loadScenario.getLoadTestFacade().getLoadTestModelItem();

        // A null target means add mode: a new target bound to the scene item is added. Otherwise
        // the existing target's id and think time are kept, with the scene id taken from the
        // scenario's scene item.
        if (target == null) {
            TestCaseLoadTarget loadTarget = new TestCaseLoadTarget(testCase, loadScenario.getSceneItem().getId(), "empty");
            eventBus.post(new AddTargetToScenarioCommand(loadScenario.getLoadTestFacade().getProjectId(), loadScenario, loadTarget));
        } else {
            eventBus.post(new TestCaseUpdateCommand(target.getId(), testCase, target.getThinkTime(), loadScenario.getSceneItem().getId()));
        }

        UISupport.selectAndShow(loadUITest);

        return true;
    }

    /**
     * One entry of the mode list. The code selects the card and the handleOk branch, toString
     * supplies the displayed name, and needLicense only affects the icon.
     */
    private class TargetItem {

        private String code;
        private String name;
        private boolean needLicense = false;

        public boolean isNeedLicense() {
            return needLicense;
        }

        public void setNeedLicense(boolean needLicense) {
            this.needLicense = needLicense;
        }

        public TargetItem(String code, String name, boolean needLicense) {
            this.code = code;
            this.name = name;
            this.needLicense = needLicense;
        }

        /**
         * The two-argument form leaves needLicense false, as used for the test case entry.
         */
        public TargetItem(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

    }

    /**
     * True when a valid license covers the loadUI module. It is queried again at each call, so
     * card building, rendering and handleOk each check the current state.
     */
    protected boolean isLicenseOk() {

        return LicenseManagerServiceFactory.isValidLicensePresentForAtLeastOneModule(
                LicensedModule.loadUI);
    }

    /**
     * Chooses the enabled or disabled version of the license icon, depending on whether a license
     * is present at render time.
     */
    protected ImageIcon getLicenseIcon() {

        ImageIcon icon;
        if (isLicenseOk()) {
            icon = UISupport.createImageIcon("/pro.png");
        } else {
            icon = UISupport.createImageIcon("/pro-disabled.png");
        }

        return icon;
    }

}
