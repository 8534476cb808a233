// Stand-in for the functional-test platform's property holder (no part holds the platform).
package com.eviware.soapui.model;

import com.eviware.soapui.model.testsuite.TestProperty;

import java.util.List;
import java.util.Map;

public interface TestPropertyHolder {
    String[] getPropertyNames();

    int getPropertyCount();

    boolean hasProperty(String name);

    TestProperty getProperty(String name);

    List<TestProperty> getPropertyList();

    Map<String, TestProperty> getProperties();

    String getPropertyValue(String name);

    void setPropertyValue(String name, String value);

    String getPropertiesLabel();

    ModelItem getModelItem();
}
