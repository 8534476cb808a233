// Stand-in for the functional-test platform's desktop panel of a model item with setup and teardown
// script inspectors, which runs its item on Ctrl-Enter, and of a suite's transaction log: a window
// that lists the step results of the suite's test case runs (no part holds the platform).
package com.eviware.soapui.ui.support;

import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.panels.teststeps.support.GroovyEditorModel;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.support.TestSuiteRunListenerAdapter;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.model.testsuite.TestSuiteRunContext;
import com.eviware.soapui.model.testsuite.TestSuiteRunner;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.GroovyEditorComponent;
import com.eviware.soapui.support.components.GroovyEditorInspector;
import com.eviware.soapui.support.components.JInspectorPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

public abstract class KeySensitiveModelItemDesktopPanel<T extends ModelItem> extends ModelItemDesktopPanel<T> {
    protected GroovyEditorComponent setupGroovyEditor;
    protected GroovyEditorComponent tearDownGroovyEditor;

    public KeySensitiveModelItemDesktopPanel(T modelItem) {
        super(modelItem);
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("control ENTER"), "runModelItem");
        getActionMap().put("runModelItem", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                runModelItem();
            }
        });
    }

    public abstract void runModelItem();

    protected void addInspectors(JInspectorPanel inspectorPanel, String modelTypeName, GroovyEditorModel setupGroovyEditorModel, String setupHelpPath,
                                 GroovyEditorModel teardownGroovyEditorModel, String teardownHelpPath) {
        setupGroovyEditor = new GroovyEditorComponent(setupGroovyEditorModel, setupHelpPath);
        inspectorPanel.addInspector(new GroovyEditorInspector(setupGroovyEditor, "Setup Script", "Script to run before a " + modelTypeName));
        tearDownGroovyEditor = new GroovyEditorComponent(teardownGroovyEditorModel, teardownHelpPath);
        inspectorPanel.addInspector(new GroovyEditorInspector(tearDownGroovyEditor, "TearDown Script", "Script to run after a " + modelTypeName));
    }

    /**
     * Opens the transaction log of the suite: the step results of each test case run (of the one
     * test case when given) while the window is open.
     */
    public JDialog showSingleTransactionLog(TestCase testCase, WsdlTestSuite testSuite) {
        DefaultTableModel rows = new DefaultTableModel(new Object[]{"Test Case", "Test Step", "Status", "Time Taken", "Message"}, 0);
        TestSuiteRunListenerAdapter listener = new TestSuiteRunListenerAdapter() {
            @Override
            public void afterTestCase(TestSuiteRunner testRunner, TestSuiteRunContext runContext, TestCaseRunner testCaseRunner) {
                if (testCase != null && testCase != testCaseRunner.getTestCase()) {
                    return;
                }
                for (TestStepResult result : testCaseRunner.getResults()) {
                    String[] messages = result.getMessages();
                    Object[] row = {testCaseRunner.getTestCase().getName(), result.getTestStep().getName(), result.getStatus(),
                            result.getTimeTaken() + " ms", messages.length > 0 ? messages[0] : ""};
                    SwingUtilities.invokeLater(() -> rows.addRow(row));
                }
            }
        };
        testSuite.addTestSuiteRunListener(listener);
        JDialog dialog = new JDialog(UISupport.getMainFrame(), "Transaction Log: " + (testCase == null ? testSuite : testCase).getName());
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosed(java.awt.event.WindowEvent e) {
                testSuite.removeTestSuiteRunListener(listener);
            }
        });
        dialog.getContentPane().add(new JScrollPane(new JTable(rows)));
        dialog.setSize(700, 300);
        UISupport.centerDialog(dialog);
        dialog.setVisible(true);
        return dialog;
    }
}
