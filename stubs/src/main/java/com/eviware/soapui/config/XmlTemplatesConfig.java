// Stand-in for the functional-test platform's generated config type of a list of XML templates (no
// part holds the platform); ConfigStandIn backs it.
package com.eviware.soapui.config;

import java.util.List;

import org.apache.xmlbeans.XmlObject;

public interface XmlTemplatesConfig extends XmlObject {
    List<XmlTemplatesTypeConfig> getTemplatesList();

    XmlTemplatesTypeConfig addNewTemplates();
}
