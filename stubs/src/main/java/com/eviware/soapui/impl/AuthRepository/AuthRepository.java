// Stand-in for the functional-test platform's repository of a project's authorization profiles (no
// part holds the platform): the <authEntry name type username> elements of the project's
// <authRepository> element.
package com.eviware.soapui.impl.AuthRepository;

import com.eviware.soapui.impl.wsdl.WsdlProject;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AuthRepository {
    private final WsdlProject project;
    private final Element element;

    public AuthRepository(WsdlProject project) {
        this.project = project;
        Element projectElement = project.getConfig().getDomNode();
        NodeList nodes = projectElement.getElementsByTagName("authRepository");
        element = nodes.getLength() > 0 ? (Element) nodes.item(0)
                : (Element) projectElement.appendChild(projectElement.getOwnerDocument().createElementNS(projectElement.getNamespaceURI(), "authRepository"));
    }

    public WsdlProject getProject() {
        return project;
    }

    public List<Element> getEntries() {
        List<Element> entries = new ArrayList<>();
        NodeList nodes = element.getElementsByTagName("authEntry");
        for (int i = 0; i < nodes.getLength(); i++) {
            entries.add((Element) nodes.item(i));
        }
        return entries;
    }

    /** The profile of that name, or null. */
    public Element getEntry(String name) {
        for (Element entry : getEntries()) {
            if (entry.getAttribute("name").equals(name)) {
                return entry;
            }
        }
        return null;
    }

    public Element addEntry(String name, String type) {
        Element entry = (Element) element.appendChild(element.getOwnerDocument().createElementNS(element.getNamespaceURI(), "authEntry"));
        entry.setAttribute("name", name);
        entry.setAttribute("type", type);
        return entry;
    }
}
