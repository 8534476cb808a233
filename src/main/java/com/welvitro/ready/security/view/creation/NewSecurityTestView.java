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
import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the test case of a new security test: one of the project's test cases, the one given
 * when there is one.
 */
public class NewSecurityTestView extends JPanel {
    private final ModelItemSelector<WsdlTestCase> testCases;

    public NewSecurityTestView(Project project, boolean onlyTestCase, Object param, LicenseManagerService licenseManagerService) {
        super(new FlowLayout(FlowLayout.LEFT));
        List<WsdlTestCase> all = new ArrayList<>();
        for (WsdlTestSuite testSuite : ((WsdlProject) project).getTestSuiteList()) {
            all.addAll(testSuite.getTestCaseList());
        }
        testCases = new ModelItemSelector<>(all);
        // The selector's combo box, which tells the selector of each choice.
        JComboBox<?> comboBox = (JComboBox<?>) testCases.getComponent(0);
        if (param instanceof WsdlTestCase) {
            comboBox.setSelectedItem(param);
        }
        comboBox.setEnabled(!onlyTestCase || !(param instanceof WsdlTestCase));
        add(new JLabel("Test Case"));
        add(testCases);
    }

    public WsdlTestCase getSelectedTestCase() {
        return testCases.getSelectedItem();
    }
}
