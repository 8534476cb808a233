// Stand-in for the functional-test platform's mock operation base (no part holds the platform): an
// operation or action of a virt, with its named answers (its <response> children, each holding the
// answer's content) and which of them it gives (the defaultResponse attribute).
package com.eviware.soapui.impl.support;

import com.eviware.soapui.config.ConfigList;
import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockResponse;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.mock.MockOperation;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public abstract class AbstractMockOperation implements MockOperation {

    private final AbstractHttpMockService mockService;
    private final ModelItemConfig config;

    protected AbstractMockOperation(AbstractHttpMockService mockService, ModelItemConfig config) {
        this.mockService = mockService;
        this.config = config;
    }

    public ModelItemConfig getConfig() {
        return config;
    }

    /** The name of the project's interface whose operation or resource this answers, or "" for none. */
    public String getInterfaceName() {
        return config.getDomNode().getAttribute("interface");
    }

    public void setInterfaceName(String interfaceName) {
        config.getDomNode().setAttribute("interface", interfaceName);
    }

    /** Adds an answer; the first one added is the default. */
    public WsdlMockResponse addNewMockResponse(String name, String responseContent) {
        Element response = (Element) config.getDomNode().appendChild(config.getDomNode().getOwnerDocument().createElement("response"));
        response.setAttribute("name", name);
        response.setTextContent(responseContent);
        if (getDefaultResponse() == null) {
            setDefaultResponse(name);
        }
        return new WsdlMockResponse(name, responseContent);
    }

    public WsdlMockResponse getMockResponseByName(String name) {
        for (WsdlMockResponse response : getMockResponses()) {
            if (response.getName().equals(name)) {
                return response;
            }
        }
        return null;
    }

    @Override
    public String getName() {
        return config.getName();
    }

    @Override
    public String getId() {
        return mockService.getId() + "/" + getName();
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public GenericMockService getMockService() {
        return mockService;
    }

    @Override
    public String getDefaultResponse() {
        return config.getDomNode().hasAttribute("defaultResponse") ? config.getDomNode().getAttribute("defaultResponse") : null;
    }

    @Override
    public void setDefaultResponse(String defaultResponse) {
        config.getDomNode().setAttribute("defaultResponse", defaultResponse);
    }

    @Override
    public List<WsdlMockResponse> getMockResponses() {
        List<WsdlMockResponse> responses = new ArrayList<>();
        for (ModelItemConfig response : new ConfigList<>(config.getDomNode(), "response", ModelItemConfig::new)) {
            responses.add(new WsdlMockResponse(response.getName(), response.getDomNode().getTextContent()));
        }
        return responses;
    }
}
