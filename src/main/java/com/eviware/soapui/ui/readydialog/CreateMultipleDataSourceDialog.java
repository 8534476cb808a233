/*
 * Two-page modal wizard that attaches a data source step, and a loop step over it, to one test
 * case the user picks from a suite. The first page lists the suite's test cases as radio buttons,
 * and each button holds its test case in the client property "TestCase". Next and Back swap the
 * dialog's content pane between that page and the data source page, and the form fields on both
 * pages keep their values across swaps. Add Data checks the file path, then addDataSource reads
 * the selected button's test case and builds the steps. If any call in addDataSource throws, it
 * removes the steps it created. Both pages are built once in the constructor, so the fields and
 * params are shared by every later action.
 */
package com.eviware.soapui.ui.readydialog;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSourceLoopTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSourceTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.readydialog.components.CancelButton;
import com.eviware.soapui.ui.readydialog.components.ReadyApiButton;
import com.eviware.soapui.ui.readydialog.support.DataSourceUtil;
import com.eviware.soapui.ui.readydialog.support.DialogSupport;
import com.eviware.soapui.ui.readydialog.support.ReadyApiStyles;
import com.eviware.x.impl.swing.FileExtensionHelper;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

/**
 * Modal, so making it visible blocks the caller until the dialog is disposed.
 */
public class CreateMultipleDataSourceDialog extends JDialog {
    private WsdlTestSuite testSuite;
    /**
     * Holds one row per test case, added by populateTestCases, and is shown inside a vertically
     * scrolling pane on the first page.
     */
    private JPanel testCasesPanel = new JPanel(new MigLayout("", "grow,fill", ""));
    /**
     * First page, where the user picks a test case. buildContentPane fills it and BackAction
     * restores it.
     */
    private JPanel contentPanel = new JPanel(new MigLayout("", "grow,fill", "grow,fill"));
    /**
     * Second page, with the name, file and import option. initDataSourcePage fills it and
     * NextAction shows it.
     */
    private JPanel dataSourcePanel = new JPanel(new MigLayout("", "grow,fill", "grow,fill"));
    /**
     * Holds the same buttons as buttonGroup, in row order, so getSelectedTestCaseButton can scan
     * them. Index 0 is preselected.
     */
    private List<JRadioButton> radioButtons = new ArrayList<>();
    private JButton addDataButton;
    private JButton cancelButton;
    private JButton nextButton;
    private JButton backButton;
    private ButtonGroup buttonGroup = new ButtonGroup();
    private JTextField datasourceNameField;
    private JTextField filePathField;
    private JButton browseButton;
    private SelectFileAction selectFileAction = new SelectFileAction();
    private JLabel selectFileLabel;
    /**
     * Parameter names taken from the chosen test case's first step in addDataSource. Whether it is
     * null decides how the property list is built.
     */
    private List<String> params;
    private JCheckBox importPropertiesBox;
    private final static MessageSupport messages = MessageSupport.getMessages(CreateMultipleDataSourceDialog.class);

    public CreateMultipleDataSourceDialog(WsdlTestSuite testSuite) {
        setLocationRelativeTo(UISupport.getMainFrame());
        setIconImages(SoapUI.getFrameIcons());
        this.testSuite = testSuite;
        setTitle(messages.get("CreateMultipleDataSourceDialog.DialogTitle"));
        DialogSupport.addEscapeAction(this);
        setResizable(false);
        // The content pane starts as the test case page. The data source page is built on the next
        // line but is shown only by NextAction.
        setContentPane(buildContentPane());
        initDataSourcePage();
        this.setModal(true);
        this.setPreferredSize(new Dimension(700, 500));
        this.pack();
    }

    private JPanel buildContentPane() {
        // Docked north so the label stays above the scroll pane that holds the test case rows.
        contentPanel.add(DialogSupport.createLabel(messages.get("CreateMultipleDataSourceDialog.SelectTestCaseLabel")),"wrap, dock north, gapx 20");
        populateTestCases();
        JScrollPane pane = new JScrollPane(testCasesPanel);
        pane.setBorder(BorderFactory.createEmptyBorder());
        // Only vertical scrolling is possible in the test case list.
        pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        contentPanel.add(pane);
        contentPanel.add(createTestCaseButtons(), "dock south,grow");
        contentPanel.setPreferredSize(new Dimension(700, 500));

        return contentPanel;
    }

    private void initDataSourcePage() {
        JPanel panel = new JPanel(new MigLayout("", "20[][][]20", "[]5[]"));
        dataSourcePanel.setBackground(Color.white);
        panel.setBackground(Color.white);
        Border border = BorderFactory.createEmptyBorder(0, 2, 0, 0);
        panel.add(DialogSupport.createLabel(messages.get("CreateMultipleDataSourceDialog.AddData.DatasourceName")));
        datasourceNameField = DialogSupport.createTextField("");
        // Wraps the field's own border with an empty 2-pixel left inset, so typed text does not
        // sit against the border line.
        datasourceNameField.setBorder(BorderFactory.createCompoundBorder(datasourceNameField.getBorder(), border));
        panel.add(datasourceNameField, "wrap");
        selectFileLabel=DialogSupport.createLabel(messages.get("CreateMultipleDataSourceDialog.SelectFileLabel"));
        panel.add(selectFileLabel);
        filePathField=DialogSupport.createTextField("");
        filePathField.setBorder(BorderFactory.createCompoundBorder(filePathField.getBorder(), border));
        panel.add(filePathField);
        browseButton=new JButton();
        browseButton.setAction(selectFileAction);
        panel.add(browseButton, "wrap");
        panel.add(DialogSupport.createLabel(messages.get("CreateMultipleDataSourceDialog.ImportPropertiesLabel")));
        // Checked by default, so addDataSource reads property names from the file unless the user
        // clears it.
        importPropertiesBox = DialogSupport.createCheckBox(true, messages.get("CreateMultipleDataSourceDialog.ImportPropertiesDescription"));
        panel.add(importPropertiesBox, "wrap");
        dataSourcePanel.add(panel, "dock center");
        dataSourcePanel.add(createDataSourceButtons(), "dock south, grow");
        // The help link panel is docked south too, alongside the button row added just before it.
        dataSourcePanel.add(createHelpPanel(),"dock south");
    }
    private JPanel createHelpPanel(){
        JPanel panel = new JPanel(new MigLayout("wrap", "0[grow, fill]0", "0[]0"));
        JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel1.add(UISupport.createLabelLink("/soapui/data_driven/tutorial/files/start", messages.get("CreateMultipleDataSourceDialog.HelpLabel")));
        // A one-pixel line above and below sets the help link apart from the form and the buttons.
        panel1.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, GlobalStyles.defaultBorderColor()));
        panel.add(panel1,"dock south");
        return panel;
    }


    private JPanel createDataSourceButtons() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        backButton=new ReadyApiButton();
        backButton.setAction(new BackAction("Back"));
        addDataButton=new ReadyApiButton();
        addDataButton.setAction(new AddDataAction("Add Data"));
        cancelButton=new CancelButton();
        cancelButton.setAction(new CancelAction("Cancel"));
        // When UISupport.isMac() is true, Cancel is added first; on other platforms it comes last.
        if (UISupport.isMac()) {
            panel.add(cancelButton, "push, al right");
            panel.add(backButton);
            panel.add(addDataButton);
        } else {
            panel.add(backButton, "push, al right");
            panel.add(addDataButton);
            panel.add(cancelButton);
        }
        panel.setBackground(Color.white);
        return panel;
    }

    private JPanel createTestCaseButtons() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 10));
        nextButton = new ReadyApiButton();
        nextButton.setAction(new NextAction("Next"));
        cancelButton = new CancelButton();
        cancelButton.setAction(new CancelAction("Cancel"));
        if (UISupport.isMac()) {
            panel.add(cancelButton, "push, al right");
            panel.add(nextButton);
        } else {
            panel.add(nextButton, "push, al right");
            panel.add(cancelButton);
        }
        panel.setBackground(Color.white);
        return panel;
    }

    private void populateTestCases() {
        // The raw cast lets the suite's test case list be iterated as WsdlTestCase. Each test case
        // gets one row with a radio button, an icon and its name.
        for (WsdlTestCase wtc : (List<WsdlTestCase>) (List) testSuite.getTestCaseList()){
            JLabel label = DialogSupport.createDescriptionLabelWithIcon(wtc.getName(), UISupport.createImageIcon("/test_case.png"));
            label.setMaximumSize(new Dimension(600, 300));
            JPanel panel = new JPanel(new MigLayout("", "30[][grow,fill]", "grow,fill"));
            JRadioButton button = DialogSupport.createRadioButton(false, "");
            // Stores the test case on its button. addDataSource reads it back with the same
            // "TestCase" key.
            button.putClientProperty("TestCase", wtc);
            radioButtons.add(button);
            // Grouping makes the choices exclusive, so at most one button is selected at a time.
            buttonGroup.add(button);
            panel.add(button);
            panel.add(label);
            panel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, ReadyApiStyles.Colors.BORDER));
            testCasesPanel.add(panel, "wrap,gapx 30");
        }
        // Preselects the first test case, so a selection exists even if the user never clicks a
        // row.
        radioButtons.get(0).setSelected(true);

    }

    private class NextAction extends AbstractAction {
        public NextAction(String s) {
            super(s);
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // Swapping the content pane keeps both page panels and their field values, so moving
            // back and forth loses no input. pack lays the dialog out again for the new pane.
            setContentPane(dataSourcePanel);
            pack();
        }
    }

    private class CancelAction extends AbstractAction {
        CancelAction(String s) {
            super(s);
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // Closes the dialog without changing the test case.
            dispose();
        }
    }

    private class AddDataAction extends AbstractAction {
        AddDataAction(String s) {
            super(s);
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // A true result means the path was empty or missing. The error has already been shown,
            // so the dialog stays open and nothing is added.
            if(validateSourceFile())
                return;
            try{
                addDataSource();
                // Disposed only when addDataSource completes. On an exception the dialog stays
                // open after the error message, so the user can change the input.
                dispose();
            } catch (Exception e){
                SoapUI.logError(e);
                UISupport.showErrorMessage(messages.get("CreateMultipleDataSourceDialog.DataSource.Error"));
            }
        }
    }

    private class BackAction extends AbstractAction {
        BackAction(String s) {

            super(s);
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // Returns to the test case page, where the earlier selection is still in place.
            setContentPane(contentPanel);
            pack();
        }
    }

    private class SelectFileAction extends AbstractAction{
        public SelectFileAction() {
            super("Browse...");
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // Opens a file chooser limited to the Excel and CSV extensions from
            // FileExtensionHelper. A null result leaves the current path unchanged.
            File file = UISupport.getFileDialogs().openFile(this, "Select file", FileExtensionHelper.getExcelAndCsvFileFilterExtensions(),
                    FileExtensionHelper.getExcelAndCSVFileFilterName(), null);
            if (file != null) {
                filePathField.setText(file.getAbsolutePath());
            }
        }
    }

    /**
     * Returns true for invalid input: a null or empty path, or a path with no file on disk. Each
     * case shows its own error, and the second formats the path into the message. False lets
     * adding go ahead.
     */
    private boolean validateSourceFile() {
        String filePath = filePathField.getText();
        if (StringUtils.isNullOrEmpty(filePath)) {
            UISupport.showErrorMessage(messages.get("CreateMultipleDataSourceDialog.FileNotSpecifiedError"));
            return true;
        }
        if (!new File(filePath).exists()) {
            UISupport.showErrorMessage(String.format(messages.get("CreateMultipleDataSourceDialog.FileNotExistError"), filePath));
            return true;
        }
        return false;
    }


    private void addDataSource() throws Exception{
        // Declared outside the try and started as null, so the catch block can tell which steps
        // were created before a failure and remove only those.
        WsdlTestCase wtc = null;
        WsdlDataSourceTestStep sourceTestStep = null;
        WsdlDataSourceLoopTestStep sourceLoopTestStep = null;
        try{
            String fileName = filePathField.getText();
            // A blank name falls back to the default: an empty field gives a step named
            // "DataSource".
            String dataSourceName = StringUtils.isNullOrEmpty(datasourceNameField.getText())
                    ? "DataSource"
                    : datasourceNameField.getText();
            RequestTestStepUtil requestTestStepUtil = new RequestTestStepUtil();
            // The selected row's test case, read back from the client property set in
            // populateTestCases.
            wtc = (WsdlTestCase) getSelectedTestCaseButton().getClientProperty("TestCase");
            List<WsdlTestStep> requestTestSteps = new ArrayList<>();
            for (TestStep testStep : wtc.getTestStepList()) {
                if (requestTestStepUtil.isRequestTestStep(testStep)) {
                    requestTestSteps.add((WsdlTestStep) testStep);
                }
            }
            // The first step and its name are captured before the data source is inserted. The
            // name is later passed to both the move and the loop step setup, and the step itself
            // receives the property expansions.
            WsdlTestStep firstTestStep = wtc.getTestStepAt(0);
            String firstStepName = firstTestStep.getName();
            params = requestTestStepUtil.getParamsFromRequest(wtc.getTestStepAt(0));

            // Inserting at index getTestStepCount() appends the data source after all existing
            // steps. For a test case with three steps, it lands at index 3 until the move below.
            sourceTestStep = (WsdlDataSourceTestStep) wtc.insertTestStep("datasource", dataSourceName, wtc.getTestStepCount());
            DataSourceUtil.initExcelDataSource(sourceTestStep, fileName);

            List<String> propertiesList;
            // If the box is checked, property names come from the file. If it is cleared and
            // params is non-null, the step is set up by file extension and params becomes the
            // property list. If it is cleared and params is null, the file is read anyway.
            if (importPropertiesBox.isSelected()) {
                propertiesList = DataSourceUtil.importDataSourcePropertiesNames(sourceTestStep, fileName);
            } else if (this.params != null) {
                DataSourceUtil.initDataSourceByFileExtension((WsdlDataSourceTestStep) sourceTestStep, fileName);
                propertiesList = this.params;
            } else {
                propertiesList = DataSourceUtil.importDataSourcePropertiesNames(sourceTestStep, fileName);
            }
            sourceTestStep.addProperties(propertiesList);

            UISupport.selectAndShow(sourceTestStep);
            DataSourceUtil.exportPropertiesValues(sourceTestStep);
            // The order is fixed: the data source is moved using firstStepName, then the loop step
            // is created with the same name, then the first step gets property expansions for
            // params.
            DataSourceUtil.moveDataSourceBeforeTestStep(sourceTestStep, firstStepName);
            sourceLoopTestStep = DataSourceUtil.createAndConfigureDataSourceLoopTestStep(sourceTestStep, firstStepName);
            requestTestStepUtil.addPropertyExpansionsToRequest(this.params, (WsdlDataSourceTestStep) sourceTestStep, firstTestStep);
            UISupport.selectAndShow(wtc);
        } catch (Exception ex){
            // Removes the loop step first and then the data source, each only if it was created.
            // It then rethrows, so AddDataAction logs the error and shows its message.
            if(sourceLoopTestStep != null){
                wtc.removeTestStep(sourceLoopTestStep);
            }
            if(sourceTestStep != null){
                wtc.removeTestStep(sourceTestStep);
            }
            throw ex;
        } finally {
            // Runs on success and failure alike, so the test case ends up selected in the UI.
            UISupport.selectAndShow(wtc);
        }


    }

    /**
     * Scans radioButtons in order and returns the first selected button, or null when none is
     * selected.
     */
    private JRadioButton getSelectedTestCaseButton(){
        for (JRadioButton button : radioButtons){
            if(button.isSelected()){
                return button;
            }
        }
        return null;
    }
}
