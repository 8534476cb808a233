// Stand-in for the functional-test platform's Pro test case (no part holds the platform): its report
// script, and its report parameters kept in the <reportParameters> element of its config.
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.config.TestCaseConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.TestPropertyHolder;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WsdlTestCasePro extends WsdlTestCase {
    private TestPropertyHolder reportParameters;

    public WsdlTestCasePro(WsdlTestSuite testSuite, TestCaseConfig config) {
        super(testSuite, config);
    }

    public String getOnReportScript() {
        return getConfig().getDomNode().getAttribute("onReportScript");
    }

    public void setOnReportScript(String script) {
        getConfig().getDomNode().setAttribute("onReportScript", script);
    }

    public TestPropertyHolder getReportParameters() {
        if (reportParameters == null) {
            Element element = getConfig().getDomNode();
            NodeList nodes = element.getElementsByTagName("reportParameters");
            Element parameters = nodes.getLength() > 0 ? (Element) nodes.item(0)
                    : (Element) element.appendChild(element.getOwnerDocument().createElementNS(element.getNamespaceURI(), "reportParameters"));
            reportParameters = new AbstractTestPropertyHolderWsdlModelItem<ModelItemConfig>(new ModelItemConfig(parameters), this, null) {
                public String getPropertiesLabel() {
                    return "Report Parameters";
                }
            };
        }
        return reportParameters;
    }
}
