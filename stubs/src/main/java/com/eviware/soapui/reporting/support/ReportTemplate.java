// Stand-in for the functional-test platform's report template: a Jasper template (jrxml) with its
// name, type, level, scope and file, kept in a ReportTemplateConfig (no part holds the platform).
package com.eviware.soapui.reporting.support;

import com.eviware.soapui.config.ReportLevelTypesConfig;
import com.eviware.soapui.config.ReportTemplateConfig;
import com.eviware.soapui.config.ReportTypeConfig;
import com.eviware.soapui.config.ScopeTypeConfig;

import java.io.File;
import java.io.IOException;

import org.apache.xmlbeans.XmlException;

public class ReportTemplate {
    private final ReportTemplateConfig config;

    public ReportTemplate() {
        this(ReportTemplateConfig.Factory.newInstance());
    }

    public ReportTemplate(ReportTemplateConfig config) {
        this.config = config;
    }

    /** Reads a template's config file (the "-config.xml" beside its jrxml). */
    public ReportTemplate(File configFile) throws XmlException, IOException {
        this(ReportTemplateConfig.Factory.parse(configFile));
    }

    /** A copy whose changes leave the other template as it is. */
    public ReportTemplate(ReportTemplate template) {
        this((ReportTemplateConfig) template.config.copy());
    }

    public ReportTemplateConfig getConfig() {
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

    /** The jrxml text. */
    public String getData() {
        return config.getData();
    }

    public void setData(String data) {
        config.setData(data);
    }

    public ReportTypeConfig.Enum getReportType() {
        return config.getReportType();
    }

    public void setReportType(ReportTypeConfig.Enum reportType) {
        config.setReportType(reportType);
    }

    public ReportLevelTypesConfig.Enum getReportLevel() {
        return config.getReportLevel();
    }

    public void setReportLevel(ReportLevelTypesConfig.Enum reportLevel) {
        config.setReportLevel(reportLevel);
    }

    public ScopeTypeConfig.Enum getScope() {
        return config.getScope();
    }

    public void setScope(ScopeTypeConfig.Enum scope) {
        config.setScope(scope);
    }
}
