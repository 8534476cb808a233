// Stand-in for the functional-test platform's data sink of a data-sink step: where the step writes
// its property values, one row a run (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.datasink;

import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;
import org.w3c.dom.Element;

public abstract class DataSink {
    private final Element config;

    protected DataSink(Element config) {
        this.config = config;
    }

    public abstract String getType();

    public abstract void writeRow(String[] names, String[] values, PropertyExpansionContext context) throws Exception;

    protected String get(String name) {
        return config.hasAttribute(name) ? config.getAttribute(name) : null;
    }

    protected void set(String name, String value) {
        config.setAttribute(name, value);
    }
}
