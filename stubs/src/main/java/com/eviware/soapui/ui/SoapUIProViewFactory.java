// Stand-in for the functional-test platform's factory of its Pro views (no part holds the
// platform): the test suites tab of a Pro project, as the project's panel builder makes it.
package com.eviware.soapui.ui;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.panels.project.ProWsdlProjectTestSuitesTabPanel;
import com.eviware.soapui.impl.wsdl.panels.project.WsdlProjectPanelBuilder;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class SoapUIProViewFactory {
    @Inject
    private WsdlProjectPanelBuilder projectPanelBuilder;

    public ProWsdlProjectTestSuitesTabPanel createTestSuitesTabPanel(WsdlProjectPro project) {
        return (ProWsdlProjectTestSuitesTabPanel) projectPanelBuilder.buildDesktopPanel(project);
    }
}
