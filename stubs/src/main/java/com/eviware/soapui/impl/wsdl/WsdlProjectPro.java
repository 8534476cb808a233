// Stand-in for the functional-test platform's Pro project (no part holds the platform).
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.config.SoapuiProjectDocumentConfig;
import com.eviware.soapui.config.TestSuiteConfig;
import com.eviware.soapui.model.workspace.Workspace;

import java.io.IOException;

public class WsdlProjectPro extends WsdlProject {
    private boolean composite;

    public WsdlProjectPro() {
        super();
    }

    public WsdlProjectPro(String path) throws IOException {
        super(path);
    }

    /** The password of an encrypted project; projects of this stand-in are not encrypted. */
    public WsdlProjectPro(String path, String password) throws IOException {
        super(path);
    }

    public WsdlProjectPro(String path, Workspace workspace) throws IOException {
        super(path, workspace);
    }

    protected WsdlProjectPro(SoapuiProjectDocumentConfig document, String path, Workspace workspace) {
        super(document, path, workspace);
    }

    @Override
    protected WsdlTestSuite createTestSuite(TestSuiteConfig testSuiteConfig) {
        return new WsdlTestSuitePro(this, testSuiteConfig);
    }

    public boolean isComposite() {
        return composite;
    }

    public void setComposite(boolean composite) {
        this.composite = composite;
    }
}
