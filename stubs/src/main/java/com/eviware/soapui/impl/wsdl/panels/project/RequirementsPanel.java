// Stand-in for the functional-test platform's view of the requirements that a test case covers (no
// part holds the platform): the "requirement" property of the test case (or project), editable.
package com.eviware.soapui.impl.wsdl.panels.project;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.TestPropertyHolder;
import com.eviware.soapui.support.DocumentListenerAdapter;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.Document;

public class RequirementsPanel extends JPanel {
    private final JTextField requirement = new JTextField();

    /** Without a test case, the project's requirement. */
    public RequirementsPanel(WsdlProjectPro project, WsdlTestCase testCase) {
        super(new BorderLayout());
        TestPropertyHolder holder = testCase != null ? testCase : project;
        requirement.setText(holder.getPropertyValue("requirement"));
        requirement.getDocument().addDocumentListener(new DocumentListenerAdapter() {
            public void update(Document document) {
                holder.setPropertyValue("requirement", requirement.getText());
            }
        });
        JPanel row = new JPanel(new BorderLayout(5, 0));
        row.add(new JLabel("Requirement"), BorderLayout.WEST);
        row.add(requirement, BorderLayout.CENTER);
        add(row, BorderLayout.NORTH);
    }

    public void release() {
    }
}
