// Stand-in for the functional-test platform's data source of a data-source step: the rows that the
// step hands on, one a run (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.datasource;

import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSourceTestStep;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;
import org.w3c.dom.Element;

import java.util.List;

public abstract class DataSource {
    private final WsdlDataSourceTestStep step;
    private final Element config;

    protected DataSource(WsdlDataSourceTestStep step, Element config) {
        this.step = step;
        this.config = config;
    }

    public abstract String getType();

    /** All rows of the source, each a value per column. */
    public abstract List<String[]> readRows(PropertyExpansionContext context) throws Exception;

    public WsdlDataSourceTestStep getStep() {
        return step;
    }

    protected String get(String name, String defaultValue) {
        return config.hasAttribute(name) ? config.getAttribute(name) : defaultValue;
    }

    protected void set(String name, Object value) {
        config.setAttribute(name, String.valueOf(value));
    }

    protected Element getConfig() {
        return config;
    }
}
