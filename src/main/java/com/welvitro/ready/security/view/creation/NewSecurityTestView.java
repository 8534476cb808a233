package com.welvitro.ready.security.view.creation;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.project.Project;
import com.welvitro.ready.license.slm.LicenseManagerService;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.FlowLayout;

/**
 * Asks for the test case of a new security test: one of the project's test cases, the one given
 * when there is one.
 */
public class NewSecurityTestView extends JPanel {
    private final JComboBox<WsdlTestCase> testCases = new JComboBox<>();

    public NewSecurityTestView(Project project, boolean onlyTestCase, Object param, LicenseManagerService licenseManagerService) {
        super(new FlowLayout(FlowLayout.LEFT));
        for (WsdlTestSuite testSuite : ((WsdlProject) project).getTestSuiteList()) {
            for (WsdlTestCase testCase : testSuite.getTestCaseList()) {
                testCases.addItem(testCase);
            }
        }
        if (param instanceof WsdlTestCase) {
            testCases.setSelectedItem(param);
        }
        testCases.setEnabled(!onlyTestCase || !(param instanceof WsdlTestCase));
        add(new JLabel("Test Case"));
        add(testCases);
    }

    public WsdlTestCase getSelectedTestCase() {
        return (WsdlTestCase) testCases.getSelectedItem();
    }
}
