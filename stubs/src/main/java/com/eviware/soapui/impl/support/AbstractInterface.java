// Stand-in for the functional-test platform's API interface of a project: an <interface> of the
// project file with its type, definition and endpoints (no part holds the platform).
package com.eviware.soapui.impl.support;

import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.iface.Operation;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public abstract class AbstractInterface<T extends ModelItemConfig> extends AbstractWsdlModelItem<T> implements Interface {
    private final WsdlProject project;

    protected AbstractInterface(T config, WsdlProject project, String iconPath) {
        super(config, project, iconPath);
        this.project = project;
    }

    public WsdlProject getProject() {
        return project;
    }

    public String getTechnicalId() {
        return getConfig().getDomNode().getAttribute("definition");
    }

    public String getInterfaceType() {
        return getConfig().getDomNode().getAttribute("type");
    }

    public String getDefinition() {
        String definition = getConfig().getDomNode().getAttribute("definition");
        return definition.isEmpty() ? null : definition;
    }

    public void setDefinition(String definition) {
        getConfig().getDomNode().setAttribute("definition", definition);
    }

    public void setLastUpdated(Date date) {
        getConfig().getDomNode().setAttribute("lastUpdated", String.valueOf(date.getTime()));
    }

    public String[] getEndpoints() {
        List<String> endpoints = new ArrayList<>();
        NodeList nodes = getConfig().getDomNode().getElementsByTagName("endpoint");
        for (int i = 0; i < nodes.getLength(); i++) {
            endpoints.add(nodes.item(i).getTextContent());
        }
        return endpoints.toArray(new String[0]);
    }

    public void addEndpoint(String endpoint) {
        Element element = getConfig().getDomNode();
        element.appendChild(element.getOwnerDocument().createElement("endpoint")).setTextContent(endpoint);
    }

    public List<Operation> getOperationList() {
        return Collections.emptyList();
    }
}
