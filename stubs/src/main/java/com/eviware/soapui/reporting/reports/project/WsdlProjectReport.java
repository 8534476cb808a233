// Stand-in for the functional-test platform's project report source (no part holds the platform).
package com.eviware.soapui.reporting.reports.project;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.reporting.ModelItemReport;

public class WsdlProjectReport extends ModelItemReport {
    public WsdlProjectReport(WsdlProjectPro project) {
        super(project);
    }
}
