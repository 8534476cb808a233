package com.welvitro.ready.security.view.creation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.Test;

/**
 * The new security test asks for its test case in the item selector: each case with its path, the
 * given case chosen first.
 */
public class NewSecurityTestViewTest {
    @Test
    public void theSelectorOffersTheProjectsTestCasesAndFollowsTheChoice() {
        WsdlProject project = new WsdlProject();
        WsdlTestSuite suite = project.addNewTestSuite("Suite");
        WsdlTestCase first = suite.addNewTestCase("First");
        WsdlTestCase second = suite.addNewTestCase("Second");

        NewSecurityTestView view = new NewSecurityTestView(project, true, second, null);
        assertEquals(second, view.getSelectedTestCase());
        JComboBox<?> comboBox = (JComboBox<?>) ((ModelItemSelector<?>) view.getComponent(1)).getComponent(0);
        // Only the given test case may get the security test.
        assertFalse(comboBox.isEnabled());

        view = new NewSecurityTestView(project, false, null, null);
        comboBox = (JComboBox<?>) ((ModelItemSelector<?>) view.getComponent(1)).getComponent(0);
        assertEquals(first, view.getSelectedTestCase());
        comboBox.setSelectedIndex(1);
        assertEquals(second, view.getSelectedTestCase());
        @SuppressWarnings({"unchecked", "rawtypes"})
        JLabel row = (JLabel) ((javax.swing.ListCellRenderer) comboBox.getRenderer()).getListCellRendererComponent(new JList<>(), second, 1, false, false);
        assertEquals("<html>Second <font color=gray>(Project 1 / Suite)</font></html>", row.getText());
    }
}
