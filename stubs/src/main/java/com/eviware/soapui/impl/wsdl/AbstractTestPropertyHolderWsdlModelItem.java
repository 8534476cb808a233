// Stand-in for the functional-test platform's model item with properties held in its config (no part holds the platform).
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.config.PropertyConfig;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.TestPropertyHolder;
import com.eviware.soapui.model.testsuite.TestProperty;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractTestPropertyHolderWsdlModelItem<T extends ModelItemConfig> extends AbstractWsdlModelItem<T>
        implements TestPropertyHolder {

    protected AbstractTestPropertyHolderWsdlModelItem(T config, ModelItem parent, String iconPath) {
        super(config, parent, iconPath);
    }

    public Map<String, TestProperty> getProperties() {
        Map<String, TestProperty> properties = new LinkedHashMap<>();
        for (PropertyConfig propertyConfig : getConfig().getProperties().getPropertyList()) {
            properties.put(propertyConfig.getName(), new ConfigTestProperty(propertyConfig));
        }
        return properties;
    }

    public String[] getPropertyNames() {
        return getProperties().keySet().toArray(new String[0]);
    }

    public int getPropertyCount() {
        return getProperties().size();
    }

    public boolean hasProperty(String name) {
        return getProperties().containsKey(name);
    }

    public TestProperty getProperty(String name) {
        return getProperties().get(name);
    }

    public List<TestProperty> getPropertyList() {
        return new ArrayList<>(getProperties().values());
    }

    public String getPropertyValue(String name) {
        TestProperty property = getProperty(name);
        return property == null ? null : property.getValue();
    }

    public void setPropertyValue(String name, String value) {
        TestProperty property = getProperty(name);
        if (property == null) {
            property = addProperty(name);
        }
        property.setValue(value);
    }

    public TestProperty addProperty(String name) {
        PropertyConfig propertyConfig = getConfig().getProperties().addNewProperty();
        propertyConfig.setName(name);
        propertyConfig.setValue("");
        return new ConfigTestProperty(propertyConfig);
    }

    public void removeProperty(String name) {
        getConfig().getProperties().removeProperty(name);
    }

    public String getPropertiesLabel() {
        return "Custom Properties";
    }

    public ModelItem getModelItem() {
        return this;
    }

    private class ConfigTestProperty implements TestProperty {
        private final PropertyConfig propertyConfig;

        ConfigTestProperty(PropertyConfig propertyConfig) {
            this.propertyConfig = propertyConfig;
        }

        public String getName() {
            return propertyConfig.getName();
        }

        public String getValue() {
            return propertyConfig.getValue();
        }

        public void setValue(String value) {
            String old = getValue();
            propertyConfig.setValue(value);
            notifyPropertyChanged(getName(), old, value);
        }

        public String getDefaultValue() {
            return null;
        }

        public String getDescription() {
            return propertyConfig.getDescription();
        }

        public boolean isReadOnly() {
            return false;
        }

        public ModelItem getModelItem() {
            return AbstractTestPropertyHolderWsdlModelItem.this;
        }
    }
}
