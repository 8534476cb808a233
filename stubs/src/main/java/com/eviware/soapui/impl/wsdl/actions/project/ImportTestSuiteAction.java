// Stand-in for the functional-test platform's action that imports a saved test suite into a
// project (no part holds the platform).
package com.eviware.soapui.impl.wsdl.actions.project;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

import java.io.File;

public class ImportTestSuiteAction extends AbstractSoapUIAction<WsdlProject> {
    public ImportTestSuiteAction() {
        super("ImportTestSuiteAction", "Import TestSuite", "Imports a TestSuite saved in a file into this project");
    }

    public void perform(WsdlProject project, Object param) {
        File file = param instanceof File ? (File) param : UISupport.getFileDialogs().openFile(this, "Select TestSuite to import", ".xml", "XML Files (*.xml)", null);
        if (file == null) {
            return;
        }
        try {
            UISupport.selectAndShow(project.importTestSuite(file));
        } catch (Exception e) {
            UISupport.showErrorMessage("Failed to import the TestSuite of " + file + ": " + e.getMessage());
        }
    }
}
