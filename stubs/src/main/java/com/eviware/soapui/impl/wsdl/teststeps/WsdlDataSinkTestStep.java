// Stand-in for the functional-test platform's data-sink step: writes its properties (expanded) as one
// row to its data sink on each run (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.datasink.DataSink;
import com.eviware.soapui.impl.wsdl.teststeps.datasink.ExcelDataSink;
import com.eviware.soapui.impl.wsdl.teststeps.datasink.FileDataSink;
import com.eviware.soapui.impl.wsdl.teststeps.datasink.SubReportDataSink;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestProperty;
import com.eviware.soapui.model.testsuite.TestStepResult;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.List;

public class WsdlDataSinkTestStep extends WsdlTestStep {
    private DataSink dataSink;

    public WsdlDataSinkTestStep(WsdlTestCase testCase, TestStepConfig config) {
        super(testCase, config, "/datasink.png");
    }

    /** Makes the sink of the type ("File", "Excel", "SubReport") and returns it. */
    public DataSink setDataSink(String type) {
        Element options = getConfig().getConfigElement();
        NodeList old = options.getElementsByTagName("dataSink");
        if (old.getLength() > 0) {
            options.removeChild(old.item(0));
        }
        Element element = (Element) options.appendChild(options.getOwnerDocument().createElement("dataSink"));
        element.setAttribute("type", type);
        dataSink = null;
        return getDataSink();
    }

    public DataSink getDataSink() {
        if (dataSink == null) {
            NodeList nodes = getConfig().getConfigElement().getElementsByTagName("dataSink");
            if (nodes.getLength() == 0) {
                return null;
            }
            Element element = (Element) nodes.item(0);
            switch (element.getAttribute("type")) {
                case FileDataSink.TYPE:
                    dataSink = new FileDataSink(element);
                    break;
                case ExcelDataSink.TYPE:
                    dataSink = new ExcelDataSink(element);
                    break;
                case SubReportDataSink.TYPE:
                    dataSink = new SubReportDataSink(element);
                    break;
                default:
                    throw new IllegalStateException("Unknown data sink type " + element.getAttribute("type"));
            }
        }
        return dataSink;
    }

    public TestStepResult run(TestCaseRunner testRunner, TestCaseRunContext testRunContext) {
        WsdlTestStepResult result = new WsdlTestStepResult(this);
        result.startTimer();
        try {
            List<TestProperty> properties = getPropertyList();
            String[] names = new String[properties.size()];
            String[] values = new String[properties.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = properties.get(i).getName();
                values[i] = testRunContext.expand(properties.get(i).getValue());
            }
            getDataSink().writeRow(names, values, testRunContext);
            result.setStatus(TestStepResult.TestStepStatus.OK);
        } catch (Exception e) {
            result.setError(e);
        }
        result.stopTimer();
        return result;
    }
}
