// Stand-in for the functional-test platform's load test of a project (no part holds the platform).
package com.eviware.soapui.loadui;

import com.eviware.soapui.config.LoadUITestConfig;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.reporting.ModelItemReport;

public class LoadUITestPro extends AbstractWsdlModelItem<LoadUITestConfig> implements LoadTestModelItem {
    public LoadUITestPro(WsdlProject project, LoadUITestConfig config) {
        super(config, project, "/load_test.png");
    }

    public WsdlProject getProject() {
        return (WsdlProject) getParent();
    }

    public ModelItemReport getTestReport() {
        return new ModelItemReport(this);
    }
}
