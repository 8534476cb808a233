// Stand-in for the functional-test platform's list of a suite's test cases with the status of their
// last run (no part holds the platform).
package com.eviware.soapui.impl.wsdl.panels.testsuite;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestRunner;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;

public class JTestSuiteTestCaseList extends JList<TestCase> {
    private final WsdlTestSuite testSuite;
    private final DefaultListModel<TestCase> model = new DefaultListModel<>();

    public JTestSuiteTestCaseList(WsdlTestSuite testSuite) {
        this.testSuite = testSuite;
        setModel(model);
        setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focused) {
                TestRunner.Status status = SoapUI.getTestMonitor().getLastRunStatus((TestCase) value);
                String text = ((TestCase) value).getName() + (status == null ? "" : " - " + status);
                return super.getListCellRendererComponent(list, text, index, selected, focused);
            }
        });
        reset();
    }

    /** Lists the suite's test cases again, with the status of their last run. */
    public void reset() {
        model.clear();
        testSuite.getTestCaseList().forEach(model::addElement);
    }
}
