// Stand-in for the functional-test platform's generated document type of a report template's
// config file (no part holds the platform); ConfigStandIn backs it.
package com.eviware.soapui.config;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlObject;

public interface ReportTemplateDocumentConfig extends XmlObject {
    SchemaType type = XmlObject.type;

    ReportTemplateConfig getReportTemplate();

    void setReportTemplate(ReportTemplateConfig reportTemplate);

    ConfigFactory<ReportTemplateDocumentConfig> Factory = new ConfigFactory<>(ReportTemplateDocumentConfig.class);
}
