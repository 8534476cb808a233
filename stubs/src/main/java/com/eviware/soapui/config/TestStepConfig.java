// Stand-in for the functional-test platform's test step config (DOM wrapper; no part holds the platform).
package com.eviware.soapui.config;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.w3c.dom.Element;

public class TestStepConfig extends ModelItemConfig {
    public TestStepConfig(Element element) {
        super(element);
    }

    public String getType() {
        return attribute("type");
    }

    public void setType(String type) {
        setAttribute("type", type);
    }

    public boolean getDisabled() {
        return booleanAttribute("disabled");
    }

    public void setDisabled(boolean disabled) {
        setAttribute("disabled", disabled ? "true" : null);
    }

    /** The step's own settings element. */
    public Element getConfigElement() {
        return child("config", true);
    }

    /** The step's own settings as an XmlObject. */
    public XmlObject getConfig() {
        try {
            return XmlObject.Factory.parse(getConfigElement());
        } catch (XmlException e) {
            throw new IllegalStateException(e);
        }
    }
}
