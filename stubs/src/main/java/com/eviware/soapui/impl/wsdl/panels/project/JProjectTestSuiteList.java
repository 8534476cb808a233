// Stand-in for the functional-test platform's list of a project's test suites (no part holds the
// platform).
package com.eviware.soapui.impl.wsdl.panels.project;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.testsuite.TestSuite;

import javax.swing.DefaultListModel;
import javax.swing.JList;

public class JProjectTestSuiteList extends JList<TestSuite> {
    private final WsdlProject project;
    private final DefaultListModel<TestSuite> model = new DefaultListModel<>();

    public JProjectTestSuiteList(WsdlProject project) {
        this.project = project;
        setModel(model);
        reset();
    }

    /** Lists the project's test suites again. */
    public void reset() {
        model.clear();
        project.getTestSuiteList().forEach(model::addElement);
    }
}
