// Stand-in for the functional-test platform's property config (DOM wrapper; no part holds the platform).
package com.eviware.soapui.config;

import org.w3c.dom.Element;

public class PropertyConfig extends ModelItemConfig {
    public PropertyConfig(Element element) {
        super(element);
    }

    @Override
    public String getName() {
        return childText("name");
    }

    @Override
    public void setName(String name) {
        setChildText("name", name);
    }

    public String getValue() {
        return childText("value");
    }

    public void setValue(String value) {
        setChildText("value", value == null ? "" : value);
    }
}
