/*
 * Single-page modal dialog that adds a data source step, and a loop step over it, to the first
 * test case of the suite passed in. The constructor builds the whole form. Add Data checks the
 * file path, then addDataSource inserts the data source at the top of that test case. It takes the
 * property names from the file, or from the parameters of the request step found by the first
 * step's name, then adds the loop step and the property expansions. If any of that throws, the
 * steps created so far are removed and the error is reported while the dialog stays open.
 */
package com.eviware.soapui.ui.readydialog;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSourceLoopTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSourceTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DataSourceContainer;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.readydialog.components.CancelButton;
import com.eviware.soapui.ui.readydialog.components.ReadyApiButton;
import com.eviware.soapui.ui.readydialog.support.DataSourceUtil;
import com.eviware.soapui.ui.readydialog.support.DialogSupport;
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
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

/**
 * Modal, so showing it blocks the caller until it is hidden or disposed.
 */
public class CreateSingleDataSourceDialog extends JDialog {
    /**
     * Root panel with zero insets. The form, the buttons and the help link are docked into it.
     */
    private JPanel contentPanel = new JPanel(new MigLayout("", "0[fill,grow]0", "0[fill,grow]0"));
    private ReadyApiButton addDataButton;
    private ReadyApiButton cancelButton;
    private WsdlTestSuite testSuite;
    private JTextField datasourceNameField;
    private JTextField filePathField;
    private JButton browseButton;
    private SelectFileAction selectFileAction = new SelectFileAction();
    private JLabel selectFileLabel;
    /**
     * Parameter names of the request step found by name in addDataSource. When it is null,
     * property names are read from the file instead.
     */
    private List<String> params;
    private JCheckBox importPropertiesBox;
    private final static MessageSupport messages = MessageSupport.getMessages(CreateSingleDataSourceDialog.class);

    public CreateSingleDataSourceDialog(WsdlTestSuite testSuite) {
        setLocationRelativeTo(UISupport.getMainFrame());
        this.testSuite = testSuite;
        setTitle(messages.get("CreateSingleDataSourceDialog.Title"));
        setContentPane(contentPanel);
        setIconImages(SoapUI.getFrameIcons());
        JPanel panel = new JPanel(new MigLayout("", "20[][]20", "[]5[]"));
        panel.setBackground(Color.white);
        contentPanel.setBackground(Color.white);
        DialogSupport.addEscapeAction(this);
        setResizable(false);
        Border border = BorderFactory.createEmptyBorder(0, 2, 0, 0);
        panel.add(DialogSupport.createLabel(messages.get("CreateSingleDataSourceDialog.DatasourceName")));
        datasourceNameField = DialogSupport.createTextField("");
        // Adds an empty 2-pixel left inset inside the field's own border.
        datasourceNameField.setBorder(BorderFactory.createCompoundBorder(datasourceNameField.getBorder(), border));
        panel.add(datasourceNameField, "wrap");
        selectFileLabel=DialogSupport.createLabel(messages.get("CreateSingleDataSourceDialog.SelectFileLabel"));
        panel.add(selectFileLabel);
        filePathField=DialogSupport.createTextField("");
        filePathField.setBorder(BorderFactory.createCompoundBorder(filePathField.getBorder(), border));
        // "split 2" keeps the path field and the Browse button in the same cell of the second
        // column.
        panel.add(filePathField, "split 2");
        browseButton=new JButton();
        browseButton.setAction(selectFileAction);
        panel.add(browseButton,"wrap");
        panel.add(DialogSupport.createLabel(messages.get("CreateSingleDataSourceDialog.ImportPropertiesLabel")));
        // Starts checked, so property names are read from the file unless the user clears it.
        importPropertiesBox = DialogSupport.createCheckBox(true, messages.get("CreateSingleDataSourceDialog.ImportPropertiesDescription"));
        panel.add(importPropertiesBox,"wrap");
        // The form scrolls if it does not fit. The empty border removes the scroll pane's frame
        // against the white background.
        JScrollPane pane = new JScrollPane(panel);
        pane.setBorder(BorderFactory.createEmptyBorder());
        contentPanel.add(pane, "dock center");
        contentPanel.add(createButtonPanel(), "dock south");
        // The help link is docked south after the button panel, alongside the button row.
        contentPanel.add(createHelpPanel(), "dock south");

        this.setModal(true);
        this.setPreferredSize(new Dimension(700, 500));
        this.pack();
    }



    private JPanel createButtonPanel(){
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        addDataButton=new ReadyApiButton();
        addDataButton.setAction(new AddAction("Add Data"));
        cancelButton=new CancelButton();
        cancelButton.setAction(new CancelAction("Cancel"));
        // Cancel goes first when UISupport.isMac() is true and last on other platforms.
        if (UISupport.isMac()) {
            panel.add(cancelButton, "push, al right");
            panel.add(addDataButton);
        } else {
            panel.add(addDataButton, "push, al right");
            panel.add(cancelButton);
        }

        panel.setBackground(Color.white);
        return panel;
    }

    private JPanel createHelpPanel(){
        JPanel panel = new JPanel(new MigLayout("wrap", "0[grow, fill]0", "0[]0"));
        JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel1.add(UISupport.createLabelLink("/soapui/data_driven/tutorial/files/start", messages.get("CreateSingleDataSourceDialog.HelpLabel")));
        // A one-pixel line above and below sets the help link apart.
        panel1.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, GlobalStyles.defaultBorderColor()));
        panel.add(panel1,"dock south");
        return panel;
    }



    class CancelAction extends AbstractAction {
        public CancelAction(String s) {
            super(s);
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // Closes the dialog without touching the test case.
            dispose();
        }
    }

    class AddAction extends AbstractAction {
        public AddAction(String s) {
            super(s);
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // A true result means the path was empty or missing and the error is already shown, so
            // nothing is added.
            if(validateSourceFile()) {
                return;
            }
            try{
                addDataSource();
                // On success the dialog is hidden rather than disposed. On failure it stays
                // visible after the error message.
                CreateSingleDataSourceDialog.this.setVisible(false);
            } catch(Exception ex){
                SoapUI.logError(ex);
                UISupport.showErrorMessage(messages.get("CreateSingleDataSourceDialog.DataSource.Error"));
            }
        }
    }

    /**
     * Returns true when the input is invalid: a null or empty path, or no file at that path, each
     * with its own message. False lets adding go ahead.
     */
    private boolean validateSourceFile() {
        String filePath = filePathField.getText();
        if (StringUtils.isNullOrEmpty(filePath)) {
            UISupport.showErrorMessage(messages.get("CreateSingleDataSourceDialog.FileNotSpecifiedError"));
            return true;
        }
        if (!new File(filePath).exists()) {
            UISupport.showErrorMessage(String.format(messages.get("CreateSingleDataSourceDialog.FileNotExistError"), filePath));
            return true;
        }
        return false;
    }

    private void addDataSource() throws Exception{
        WsdlTestStep testStep;
        // Start as null so the catch block removes only the steps created before a failure.
        WsdlTestCase wtc = null;
        WsdlDataSourceTestStep sourceTestStep = null;
        WsdlDataSourceLoopTestStep sourceLoopTestStep = null;
        try {
            String filePath = filePathField.getText();
            // Always the suite's first test case; this dialog offers no choice of test case.
            wtc = testSuite.getTestCaseAt(0);
            // Read before the insert at index 0, because afterwards getTestStepAt(0) would return
            // the new data source. For steps [A, B], the insert gives [DataSource, A, B] while
            // this name stays A.
            String firstTestStepName = wtc.getTestStepAt(0).getName();
            // A blank name falls back to "DataSource".
            String dataSourceName = StringUtils.isNullOrEmpty(this.datasourceNameField.getText())
                    ? "DataSource"
                    : this.datasourceNameField.getText();
            RequestTestStepUtil requestTestStepUtil = new RequestTestStepUtil();
            sourceTestStep = (WsdlDataSourceTestStep) wtc.insertTestStep("datasource", dataSourceName, 0);
            List<WsdlTestStep> requestTestSteps = new ArrayList<>();
            // The data source's own test case is wtc, so this loop walks the same steps, now
            // including the new data source. It keeps only the steps that isRequestTestStep
            // accepts.
            for (TestStep ts : ((DataSourceContainer) sourceTestStep).getTestCase().getTestStepList()) {
                if (requestTestStepUtil.isRequestTestStep(ts)) {
                    requestTestSteps.add((WsdlTestStep) ts);
                }
            }

            // Both params and testStep are looked up in the request list by the old first step's
            // name. testStep is the step that later gets the property expansions.
            this.params = requestTestStepUtil.getParamsFromRequestByRequestName(requestTestSteps, firstTestStepName);
            testStep = requestTestStepUtil.getSelectedRequest(requestTestSteps, firstTestStepName);
            List<String> list;
            // If the box is checked, names come from the file. If it is cleared and params is
            // present, the step is set up by file extension and params is used. If it is cleared
            // and params is null, the file is read anyway.
            if (importPropertiesBox.isSelected()) {
                list = DataSourceUtil.importDataSourcePropertiesNames(sourceTestStep, filePath);
            } else if (this.params != null) {
                DataSourceUtil.initDataSourceByFileExtension((WsdlDataSourceTestStep) sourceTestStep, filePath);
                list = this.params;
            } else {
                list = DataSourceUtil.importDataSourcePropertiesNames(sourceTestStep, filePath);
            }
            ((DataSourceContainer) sourceTestStep).addProperties(list);

            UISupport.selectAndShow(sourceTestStep);
            // The step is shown in the UI first, and then its property values are exported.
            DataSourceUtil.exportPropertiesValues((DataSourceContainer) sourceTestStep);

            // firstTestStepName is used for the move and then for the loop step setup, in that
            // order, before the expansions are added to testStep.
            DataSourceUtil.moveDataSourceBeforeTestStep(sourceTestStep, firstTestStepName);
            sourceLoopTestStep = DataSourceUtil.createAndConfigureDataSourceLoopTestStep(sourceTestStep, firstTestStepName);
            requestTestStepUtil
                    .addPropertyExpansionsToRequest(this.params, (WsdlDataSourceTestStep) sourceTestStep, testStep);
        } catch (Exception ex) {
            // Removes the loop step and then the data source, each only if it was created, then
            // rethrows so AddAction logs and reports the error.
            if (sourceLoopTestStep != null) {
                wtc.removeTestStep(sourceLoopTestStep);
            }
            if (sourceTestStep != null) {
                wtc.removeTestStep(sourceTestStep);
            }
            throw ex;
        }finally {
            // Selects the test case in the UI whether adding succeeded or failed.
            UISupport.selectAndShow(wtc);
        }
    }


    private class SelectFileAction extends AbstractAction{
        public SelectFileAction() {
            super("Browse...");
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // File chooser filtered to the Excel and CSV extensions. A null result keeps the
            // current path.
            File file = UISupport.getFileDialogs().openFile(this, "Select file", FileExtensionHelper.getExcelAndCsvFileFilterExtensions(),
                    FileExtensionHelper.getExcelAndCSVFileFilterName(), null);
            if (file != null) {
                filePathField.setText(file.getAbsolutePath());
            }
        }
    }


}
