// Stand-in for the functional-test platform's generated config type of a report template (no part
// holds the platform); ConfigStandIn backs it.
package com.eviware.soapui.config;

import org.apache.xmlbeans.XmlObject;

public interface ReportTemplateConfig extends XmlObject {
    String getName();

    void setName(String name);

    String getPath();

    void setPath(String path);

    String getData();

    void setData(String data);

    ReportTypeConfig.Enum getReportType();

    void setReportType(ReportTypeConfig.Enum reportType);

    ReportLevelTypesConfig.Enum getReportLevel();

    void setReportLevel(ReportLevelTypesConfig.Enum reportLevel);

    ScopeTypeConfig.Enum getScope();

    void setScope(ScopeTypeConfig.Enum scope);

    ConfigFactory<ReportTemplateConfig> Factory = new ConfigFactory<>(ReportTemplateConfig.class);
}
