// Stand-in for the functional-test platform's registry of test step types (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.registry;

import com.eviware.soapui.impl.wsdl.teststeps.CreateAndWaitForRemoveFileTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.FTPTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.FileWaitTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.HttpTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.JMSTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.JdbcRequestTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSinkTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlMockResponseTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlRunTestCaseTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.PropertyTransfersTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.RestTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSourceLoopTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSourceTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDelayTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlGroovyScriptTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlPropertiesTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestRequestStep;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WsdlTestStepRegistry {
    private static final WsdlTestStepRegistry instance = new WsdlTestStepRegistry();
    private final Map<String, WsdlTestStepFactory> factories = new LinkedHashMap<>();

    private WsdlTestStepRegistry() {
        addFactory(new WsdlTestStepFactory("request", "SOAP Request", "Sends a SOAP request", "/soap_request.png",
                WsdlTestRequestStep::new));
        addFactory(new WsdlTestStepFactory("restrequest", "REST Request", "Sends a REST request", "/rest_request.png",
                RestTestRequestStep::new));
        addFactory(new WsdlTestStepFactory("httprequest", "HTTP Request", "Sends an HTTP request", "/http_request.png",
                HttpTestRequestStep::new));
        addFactory(new WsdlTestStepFactory("groovy", "Groovy Script", "Runs a Groovy script", "/groovy_script.png",
                WsdlGroovyScriptTestStep::new));
        addFactory(new WsdlTestStepFactory("properties", "Properties", "Holds properties", "/properties_step.png",
                WsdlPropertiesTestStep::new));
        addFactory(new WsdlTestStepFactory("transfer", "Property Transfer", "Copies property values",
                "/property_transfer.png", PropertyTransfersTestStep::new));
        addFactory(new WsdlTestStepFactory("datasource", "DataSource", "Reads rows into its properties", "/datasource.png",
                WsdlDataSourceTestStep::new));
        addFactory(new WsdlTestStepFactory("datasourceloop", "DataSource Loop", "Loops back while the data source has rows",
                "/datasource_loop.png", WsdlDataSourceLoopTestStep::new));
        addFactory(new WsdlTestStepFactory("datasink", "DataSink", "Writes its properties to a data sink", "/datasink.png",
                WsdlDataSinkTestStep::new));
        addFactory(new WsdlTestStepFactory("calltestcase", "Run TestCase", "Runs another test case", "/run_testcase.png",
                WsdlRunTestCaseTestStep::new));
        addFactory(new WsdlTestStepFactory("mockresponse", "Mock Response", "Answers a request on a port",
                "/mock_response.png", WsdlMockResponseTestStep::new));
        addFactory(new WsdlTestStepFactory("jdbc", "JDBC Request", "Runs an SQL query", "/jdbc_request.png",
                JdbcRequestTestStep::new));
        addFactory(new WsdlTestStepFactory("filewait", "File Wait", "Waits for a file", "/file_wait.png",
                FileWaitTestStep::new));
        addFactory(new WsdlTestStepFactory("createandwaitforremovefile", "Create File and Wait for Removal",
                "Creates a file and waits until it is removed", "/file_wait.png", CreateAndWaitForRemoveFileTestStep::new));
        addFactory(new WsdlTestStepFactory("jms", "JMS", "Sends a request over JMS", "/jms.png", JMSTestStep::new));
        addFactory(new WsdlTestStepFactory("ftp", "FTP", "Transfers a file over FTP", "/ftp.png", FTPTestStep::new));
        addFactory(new WsdlTestStepFactory("xmlrpc", "XML-RPC Request", "Sends an XML-RPC request", "/xmlrpc_request.png",
                com.eviware.soapui.impl.rpc.XmlRpcTestStepRequest::new));
        addFactory(new WsdlTestStepFactory("delay", "Delay", "Waits a number of milliseconds", "/wait.png",
                WsdlDelayTestStep::new));
    }

    public static WsdlTestStepRegistry getInstance() {
        return instance;
    }

    public void addFactory(WsdlTestStepFactory factory) {
        factories.put(factory.getType(), factory);
    }

    public WsdlTestStepFactory getFactory(String type) {
        return factories.get(type);
    }

    public List<WsdlTestStepFactory> getFactories() {
        return new ArrayList<>(factories.values());
    }
}
