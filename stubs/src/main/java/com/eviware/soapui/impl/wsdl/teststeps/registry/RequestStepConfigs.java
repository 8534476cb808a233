// Stand-in helper of the functional-test platform's request step factories (no part holds the
// platform): a test step configuration, not yet in a test case, that sends to an endpoint.
package com.eviware.soapui.impl.wsdl.teststeps.registry;

import com.eviware.soapui.config.TestStepConfig;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

final class RequestStepConfigs {
    private RequestStepConfigs() {
    }

    static TestStepConfig create(String type, String name, String endpoint, String method) {
        try {
            TestStepConfig config = new TestStepConfig(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .newDocument().createElement("testStep"));
            config.getDomNode().getOwnerDocument().appendChild(config.getDomNode());
            config.setType(type);
            config.setName(name);
            if (endpoint != null) {
                config.getConfigElement().setAttribute("endpoint", endpoint);
            }
            config.getConfigElement().setAttribute("method", method);
            return config;
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    static String endpoint(String[] endpoints, String path) {
        return endpoints.length == 0 ? path : endpoints[0].replaceAll("/+$", "") + path;
    }
}
