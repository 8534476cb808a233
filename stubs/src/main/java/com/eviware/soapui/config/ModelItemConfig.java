// Stand-in for the functional-test platform's project-file config types: plain wrappers over the
// DOM element of a project XML file (no part holds the platform).
package com.eviware.soapui.config;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

public class ModelItemConfig {
    protected final Element element;
    private final ModelItemConfig owner;

    public ModelItemConfig(Element element) {
        this(element, null);
    }

    /** A config whose element, made apart, is added to the owner's when a child is first added to it. */
    public ModelItemConfig(Element element, ModelItemConfig owner) {
        this.element = element;
        this.owner = owner;
    }

    public Element getDomNode() {
        return element;
    }

    public String getId() {
        return attribute("id");
    }

    public void setId(String id) {
        setAttribute("id", id);
    }

    public String getName() {
        return attribute("name");
    }

    public void setName(String name) {
        setAttribute("name", name);
    }

    public String getDescription() {
        return childText("description");
    }

    public void setDescription(String description) {
        setChildText("description", description);
    }

    /** The properties; reading them adds nothing to the file, the element is added with the first property. */
    public PropertiesConfig getProperties() {
        Element properties = child("properties", false);
        return new PropertiesConfig(properties == null ? element.getOwnerDocument().createElement("properties") : properties, this);
    }

    protected String attribute(String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    protected void setAttribute(String name, String value) {
        if (value == null) {
            element.removeAttribute(name);
        } else {
            element.setAttribute(name, value);
        }
    }

    protected boolean booleanAttribute(String name) {
        return Boolean.parseBoolean(attribute(name));
    }

    protected Element child(String name, boolean create) {
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(node.getNodeName())) {
                return (Element) node;
            }
        }
        return create ? addChild(name) : null;
    }

    protected Element addChild(String name) {
        attach();
        return (Element) element.appendChild(element.getOwnerDocument().createElement(name));
    }

    private void attach() {
        if (owner != null && element.getParentNode() == null) {
            owner.attach();
            owner.element.appendChild(element);
        }
    }

    protected List<Element> children(String name) {
        List<Element> result = new ArrayList<>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(node.getNodeName())) {
                result.add((Element) node);
            }
        }
        return result;
    }

    protected void removeChildren(String name) {
        for (Element child : children(name)) {
            element.removeChild(child);
        }
    }

    protected String childText(String name) {
        Element child = child(name, false);
        return child == null ? null : child.getTextContent();
    }

    protected void setChildText(String name, String value) {
        if (value == null) {
            removeChildren(name);
        } else {
            child(name, true).setTextContent(value);
        }
    }
}
