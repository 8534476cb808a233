// Stand-in for the functional-test platform's list of a test case's steps (no part holds the
// platform): one row a step, kept in step with the test case as steps are inserted and removed.
package com.eviware.soapui.impl.wsdl.panels.testcase;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.support.UISupport;

import java.awt.BorderLayout;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class JTestStepList extends JPanel {
    private final WsdlTestCase testCase;
    private final DefaultListModel<TestStep> model = new DefaultListModel<>();
    private final JList<TestStep> testStepList = new JList<>(model);
    /** Shows a step that the test case inserts or removes. */
    private final PropertyChangeListener refresher = event -> UISupport.invokeAndWaitIfNotInEDT(this::refresh);

    public JTestStepList(WsdlTestCase testCase) {
        super(new BorderLayout());
        this.testCase = testCase;
        refresh();
        testCase.addPropertyChangeListener(WsdlTestCase.TEST_STEPS_PROPERTY, refresher);
        add(new JScrollPane(testStepList), BorderLayout.CENTER);
    }

    public void refresh() {
        model.clear();
        testCase.getTestStepList().forEach(model::addElement);
    }

    public JList<TestStep> getTestStepList() {
        return testStepList;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        testStepList.setEnabled(enabled);
    }

    public void setSelectedIndex(int index) {
        testStepList.setSelectedIndex(index);
    }

    public void setSelectedValue(Object value, boolean shouldScroll) {
        testStepList.setSelectedValue(value, shouldScroll);
    }

    public void release() {
        testCase.removePropertyChangeListener(WsdlTestCase.TEST_STEPS_PROPERTY, refresher);
        model.clear();
    }
}
