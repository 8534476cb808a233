// Stand-in for the functional-test platform's step-by-step debugger of a test case (no part holds
// the platform): runs the test case and lists each step's result as it comes.
package com.eviware.soapui.impl.wsdl.panels.testcase;

import com.eviware.soapui.impl.wsdl.WsdlTestCasePro;
import com.eviware.soapui.model.support.TestRunListenerAdapter;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.support.types.StringToObjectMap;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class TestCaseDebuggingPanel extends JPanel {
    private final WsdlTestCasePro testCase;
    private final DefaultListModel<String> results = new DefaultListModel<>();
    private final TestRunListenerAdapter listener = new TestRunListenerAdapter() {
        @Override
        public void afterStep(TestCaseRunner testRunner, TestCaseRunContext runContext, TestStepResult result) {
            String line = result.getTestStep().getName() + ": " + result.getStatus();
            SwingUtilities.invokeLater(() -> results.addElement(line));
        }
    };

    public TestCaseDebuggingPanel(WsdlTestCasePro testCase) {
        super(new BorderLayout());
        this.testCase = testCase;
        JButton run = new JButton("Debug");
        run.addActionListener(e -> {
            results.clear();
            testCase.run(new StringToObjectMap(), true);
        });
        add(run, BorderLayout.NORTH);
        add(new JScrollPane(new JList<>(results)), BorderLayout.CENTER);
    }

    public void activate() {
        if (!testCase.hasTestRunListener(listener)) {
            testCase.addTestRunListener(listener);
        }
    }

    public void release() {
        testCase.removeTestRunListener(listener);
    }
}
