// Stand-in for the functional-test platform's options dialog of a test case (no part holds the
// platform): abort on error, discard successful results, and how many results are kept.
package com.eviware.soapui.impl.wsdl.actions.testcase;

import com.eviware.soapui.config.TestCaseConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import java.awt.GridLayout;

public class TestCaseOptionsAction extends AbstractSoapUIAction<WsdlTestCase> {
    public TestCaseOptionsAction() {
        super("Options", "Sets options for this TestCase");
    }

    public void perform(WsdlTestCase testCase, Object param) {
        TestCaseConfig config = testCase.getConfig();
        JCheckBox failOnError = new JCheckBox("Abort test if an error occurs", testCase.getFailOnError());
        JCheckBox discardOkResults = new JCheckBox("Discard successful TestStep results", config.getDiscardOkResults());
        JSpinner maxResults = new JSpinner(new SpinnerNumberModel(config.getMaxResults(), 0, Integer.MAX_VALUE, 1));
        JPanel panel = new JPanel(new GridLayout(0, 1));
        panel.add(failOnError);
        panel.add(discardOkResults);
        panel.add(maxResults);
        if (JOptionPane.showConfirmDialog(UISupport.getMainFrame(), panel, "TestCase Options",
                JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            testCase.setFailOnError(failOnError.isSelected());
            config.setDiscardOkResults(discardOkResults.isSelected());
            config.setMaxResults((Integer) maxResults.getValue());
        }
    }
}
