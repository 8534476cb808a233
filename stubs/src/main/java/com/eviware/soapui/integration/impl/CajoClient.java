// Stand-in for the functional-test platform's remote-call client of the load testing program (no
// part holds the platform). The load program is the load module of this program, so a call is
// carried out here: "exportSoapUILoadTestToLoadUI" makes a new load test of the project whose one
// scenario runs the test case, through the load facade.
package com.eviware.soapui.integration.impl;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.integration.loadui.ContextMapping;
import com.eviware.soapui.support.UISupport;
import com.welvitro.loadui.view.test.add.creators.inner.LoadUINewTestCreator;

import java.io.File;
import java.util.Map;

public class CajoClient {
    private static final CajoClient INSTANCE = new CajoClient();

    public static CajoClient getInstance() {
        return INSTANCE;
    }

    public Object invoke(String method, Object argument) throws Exception {
        if (!"exportSoapUILoadTestToLoadUI".equals(method)) {
            throw new IllegalArgumentException("The load module has no call " + method);
        }
        Map<?, ?> context = (Map<?, ?>) argument;
        WsdlProject project = projectOf((String) context.get(ContextMapping.PROJECT_FILE));
        WsdlTestSuite testSuite = project.getTestSuiteByName((String) context.get(ContextMapping.TEST_SUITE));
        if (testSuite == null || testSuite.getTestCaseByName((String) context.get(ContextMapping.TEST_CASE)) == null) {
            throw new IllegalArgumentException("No test case " + context.get(ContextMapping.TEST_CASE) + " in " + project.getName());
        }
        Object loadTest = new LoadUINewTestCreator(project)
                .createLoadUITest(testSuite.getTestCaseByName((String) context.get(ContextMapping.TEST_CASE)));
        UISupport.select(project);
        return loadTest;
    }

    /** The open project of the file, else the file opened in the workspace. */
    private static WsdlProject projectOf(String path) throws Exception {
        for (Object item : SoapUI.getWorkspace().getProjectList()) {
            WsdlProject project = (WsdlProject) item;
            if (project.getPath() != null && new File(project.getPath()).getCanonicalFile().equals(new File(path).getCanonicalFile())) {
                return project;
            }
        }
        return (WsdlProject) SoapUI.getWorkspace().importProject(path);
    }
}
