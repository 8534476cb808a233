// Stand-in for the functional-test platform's XML template of the reports (an XML text that reports
// may use, with its name, file and scope), kept in an XmlTemplatesTypeConfig (no part holds the platform).
package com.eviware.soapui.reporting.engine.jasper;

import com.eviware.soapui.config.ScopeTypeConfig;
import com.eviware.soapui.config.XmlTemplatesTypeConfig;

public class XmlTemplate implements XmlTemplateInterface {
    private final XmlTemplatesTypeConfig config;

    public XmlTemplate() {
        this(XmlTemplatesTypeConfig.Factory.newInstance());
    }

    public XmlTemplate(XmlTemplatesTypeConfig config) {
        this.config = config;
    }

    public XmlTemplatesTypeConfig getConfig() {
        return config;
    }

    public String getName() {
        return config.getName();
    }

    public void setName(String name) {
        config.setName(name);
    }

    public String getPath() {
        return config.getPath();
    }

    public void setPath(String path) {
        config.setPath(path);
    }

    public String getValue() {
        return config.getValue();
    }

    public void setValue(String value) {
        config.setValue(value);
    }

    public void setScope(ScopeTypeConfig.Enum scope) {
        config.setScope(scope);
    }
}
