// Stand-in for the functional-test platform's action that imports a saved test case into a test
// suite (no part holds the platform).
package com.eviware.soapui.impl.wsdl.actions.testsuite;

import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

import java.io.File;

public class ImportTestCaseAction extends AbstractSoapUIAction<WsdlTestSuite> {
    public ImportTestCaseAction() {
        super("Import TestCase", "Imports a TestCase saved in a file into this TestSuite");
    }

    public void perform(WsdlTestSuite testSuite, Object param) {
        File file = param instanceof File ? (File) param
                : UISupport.getFileDialogs().openFile(this, "Select TestCase to import", ".xml", "XML Files (*.xml)", null);
        if (file == null) {
            return;
        }
        try {
            testSuite.importTestCase(file);
            UISupport.refreshNavigator();
        } catch (Exception e) {
            UISupport.showErrorMessage("Failed to import the TestCase of " + file + ": " + e.getMessage());
        }
    }
}
