// Stand-in for the functional-test platform's reporting settings of a project: the report and XML
// templates of its "reporting" element (no part holds the platform).
package com.eviware.soapui.reporting.support;

import com.eviware.soapui.config.ReportingTypeConfig;
import com.eviware.soapui.config.XmlTemplatesConfig;
import com.eviware.soapui.reporting.engine.jasper.XmlTemplate;

import java.util.List;
import java.util.stream.Collectors;

public class ProjectReporting {
    private final ReportingTypeConfig config;

    public ProjectReporting(ReportingTypeConfig config) {
        this.config = config == null ? ReportingTypeConfig.Factory.newInstance() : config;
    }

    public ReportingTypeConfig getConfig() {
        return config;
    }

    public List<ReportTemplate> getReports() {
        return config.getReportTemplatesList().stream().map(ReportTemplate::new).collect(Collectors.toList());
    }

    public List<XmlTemplate> getXmlTemplates() {
        XmlTemplatesConfig templates = config.getXmlTemplates();
        return templates == null ? List.of()
                : templates.getTemplatesList().stream().map(XmlTemplate::new).collect(Collectors.toList());
    }
}
