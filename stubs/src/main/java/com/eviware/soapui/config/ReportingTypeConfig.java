// Stand-in for the functional-test platform's generated config type of a project's reporting: its
// report templates and XML templates (no part holds the platform); ConfigStandIn backs it.
package com.eviware.soapui.config;

import java.util.List;

import org.apache.xmlbeans.XmlObject;

public interface ReportingTypeConfig extends XmlObject {
    List<ReportTemplateConfig> getReportTemplatesList();

    ReportTemplateConfig addNewReportTemplates();

    void setReportTemplatesArray(ReportTemplateConfig[] reportTemplates);

    XmlTemplatesConfig getXmlTemplates();

    void setXmlTemplates(XmlTemplatesConfig xmlTemplates);

    ConfigFactory<ReportingTypeConfig> Factory = new ConfigFactory<>(ReportingTypeConfig.class);
}
