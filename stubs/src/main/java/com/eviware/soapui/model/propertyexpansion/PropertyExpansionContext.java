// Stand-in for the functional-test platform's property expansion context (no part holds the platform).
package com.eviware.soapui.model.propertyexpansion;

import com.eviware.soapui.model.ModelItem;

public interface PropertyExpansionContext {
    Object getProperty(String name);

    void setProperty(String name, Object value);

    boolean hasProperty(String name);

    Object removeProperty(String name);

    String[] getPropertyNames();

    String expand(String content);

    ModelItem getModelItem();
}
