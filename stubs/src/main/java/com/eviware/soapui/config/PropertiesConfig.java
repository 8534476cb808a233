// Stand-in for the functional-test platform's property list config (DOM wrapper; no part holds the platform).
package com.eviware.soapui.config;

import org.w3c.dom.Element;

import java.util.List;
import java.util.stream.Collectors;

public class PropertiesConfig extends ModelItemConfig {
    public PropertiesConfig(Element element, ModelItemConfig owner) {
        super(element, owner);
    }

    public List<PropertyConfig> getPropertyList() {
        return children("property").stream().map(PropertyConfig::new).collect(Collectors.toList());
    }

    public PropertyConfig addNewProperty() {
        return new PropertyConfig(addChild("property"));
    }

    public void removeProperty(String name) {
        for (PropertyConfig property : getPropertyList()) {
            if (name.equals(property.getName())) {
                element.removeChild(property.getDomNode());
            }
        }
    }
}
