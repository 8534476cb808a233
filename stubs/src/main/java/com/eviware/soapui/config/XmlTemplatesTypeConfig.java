// Stand-in for the functional-test platform's generated config type of an XML template (no part
// holds the platform); ConfigStandIn backs it.
package com.eviware.soapui.config;

import org.apache.xmlbeans.XmlObject;

public interface XmlTemplatesTypeConfig extends XmlObject {
    String getName();

    void setName(String name);

    String getPath();

    void setPath(String path);

    String getValue();

    void setValue(String value);

    ScopeTypeConfig.Enum getScope();

    void setScope(ScopeTypeConfig.Enum scope);

    ConfigFactory<XmlTemplatesTypeConfig> Factory = new ConfigFactory<>(XmlTemplatesTypeConfig.class);
}
