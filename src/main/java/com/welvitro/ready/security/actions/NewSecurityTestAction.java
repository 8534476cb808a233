package com.welvitro.ready.security.actions;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.security.SecurityTest;
import com.eviware.soapui.security.SecurityTestCreator;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.google.inject.Inject;
import com.welvitro.ready.security.view.SecurityViewFactory;
import com.welvitro.ready.security.view.creation.NewSecurityTestView;

import javax.swing.JOptionPane;

/**
 * Creates a security test of one of the project's test cases and opens it.
 */
public class NewSecurityTestAction extends AbstractSoapUIAction<WsdlProject> {
    private final SecurityViewFactory viewFactory;
    private final SecurityTestCreator securityTestCreator;

    @Inject
    public NewSecurityTestAction(SecurityViewFactory viewFactory, SecurityTestCreator securityTestCreator) {
        super("NewSecurityTestAction", "New Security Test", "Creates a new security test");
        this.viewFactory = viewFactory;
        this.securityTestCreator = securityTestCreator;
    }

    public void perform(WsdlProject project, Object param) {
        NewSecurityTestView view = viewFactory.createNewSecurityTestView(project, false, param);
        if (JOptionPane.showConfirmDialog(UISupport.getMainFrame(), view, getName(), JOptionPane.OK_CANCEL_OPTION)
                != JOptionPane.OK_OPTION || view.getSelectedTestCase() == null) {
            return;
        }
        WsdlTestCase testCase = view.getSelectedTestCase();
        SecurityTest securityTest = securityTestCreator.createSecurityTest(testCase);
        if (securityTest != null) {
            UISupport.refreshNavigator();
            UISupport.showDesktopPanel(securityTest);
        }
    }
}
