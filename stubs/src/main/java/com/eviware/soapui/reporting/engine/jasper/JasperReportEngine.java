// Stand-in for the functional-test platform's Jasper report engine (no part holds the platform): it
// offers the results report of a project, suite, case or security test, then the templates of that
// type that SoapUIJasperReportManager holds for the project (its own, then the global ones); each is
// filled from the step results that its ModelItemReport gathered and written with JasperReports as
// PDF, HTML or XML.
package com.eviware.soapui.reporting.engine.jasper;

import com.eviware.soapui.config.ReportTypeConfig;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.reporting.GeneratableReport;
import com.eviware.soapui.reporting.ModelItemReport;
import com.eviware.soapui.reporting.reports.project.WsdlProjectReport;
import com.eviware.soapui.reporting.reports.security.SecurityTestCaseReport;
import com.eviware.soapui.reporting.reports.testcase.WsdlTestCaseReport;
import com.eviware.soapui.reporting.reports.testsuite.WsdlTestSuiteReport;
import com.eviware.soapui.reporting.support.ReportTemplate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

public class JasperReportEngine implements Function<ModelItemReport, List<GeneratableReport>> {
    static final String RESULTS_TEMPLATE = "/com/eviware/soapui/reporting/engine/jasper/results.jrxml";

    @Override
    public List<GeneratableReport> apply(ModelItemReport modelItemReport) {
        String name = modelItemReport instanceof SecurityTestCaseReport ? "Security Issues Report"
                : modelItemReport instanceof WsdlTestCaseReport ? "TestCase Report"
                : modelItemReport instanceof WsdlTestSuiteReport ? "TestSuite Report"
                : modelItemReport instanceof WsdlProjectReport ? "Project Report" : null;
        if (name == null) {
            return Collections.emptyList();
        }
        ReportTypeConfig.Enum type = modelItemReport instanceof SecurityTestCaseReport ? ReportTypeConfig.SECURITYTESTCASE
                : modelItemReport instanceof WsdlTestCaseReport ? ReportTypeConfig.TESTCASE
                : modelItemReport instanceof WsdlTestSuiteReport ? ReportTypeConfig.TESTSUITE : ReportTypeConfig.PROJECT;
        List<GeneratableReport> reports = new ArrayList<>();
        reports.add(new JasperResultsReport(name, () -> JasperReportEngine.class.getResourceAsStream(RESULTS_TEMPLATE), modelItemReport));
        Project project = ModelSupport.getModelItemProject(modelItemReport.getModelItem());
        if (project instanceof WsdlProjectPro) {
            for (ReportTemplate template : SoapUIJasperReportManager.getInstance().getReportsListForProject((WsdlProjectPro) project)) {
                if (type.equals(template.getReportType()) && template.getData() != null) {
                    reports.add(new JasperResultsReport(template.getName(),
                            () -> new ByteArrayInputStream(template.getData().getBytes(StandardCharsets.UTF_8)), modelItemReport));
                }
            }
        }
        return reports;
    }

    static class JasperResultsReport implements GeneratableReport {
        private final String name;
        private final Supplier<InputStream> template;
        private final ModelItemReport modelItemReport;

        JasperResultsReport(String name, Supplier<InputStream> template, ModelItemReport modelItemReport) {
            this.name = name;
            this.template = template;
            this.modelItemReport = modelItemReport;
        }

        public String getName() {
            return name;
        }

        /** Writes the report as PDF to a new temporary folder and answers its URL. */
        public String generate(Settings settings) throws Exception {
            String[] files = generate(settings, new String[]{"PDF"}, Files.createTempDirectory("report").toString());
            return new File(files[0]).toURI().toString();
        }

        /** Writes one file a format into the export folder, named after the report. */
        public String[] generate(Settings settings, String[] formats, String exportPath) throws Exception {
            JasperPrint print = fill();
            File folder = new File(exportPath);
            folder.mkdirs();
            String[] files = new String[formats.length];
            for (int i = 0; i < formats.length; i++) {
                String format = formats[i].toUpperCase();
                File file = new File(folder, name.replace(' ', '_') + "." + format.toLowerCase());
                if (format.equals("PDF")) {
                    JasperExportManager.exportReportToPdfFile(print, file.getPath());
                } else if (format.equals("HTML")) {
                    JasperExportManager.exportReportToHtmlFile(print, file.getPath());
                } else if (format.equals("XML")) {
                    JasperExportManager.exportReportToXmlFile(print, file.getPath(), false);
                } else {
                    throw new IllegalArgumentException("Unknown report format " + formats[i]);
                }
                files[i] = file.getPath();
            }
            return files;
        }

        private JasperPrint fill() throws Exception {
            JasperReport report;
            try (InputStream in = template.get()) {
                report = JasperCompileManager.compileReport(in);
            }
            List<Map<String, ?>> rows = new ArrayList<>();
            int failed = 0;
            for (TestStepResult result : modelItemReport.getResults()) {
                TestCase testCase = result.getTestStep().getTestCase();
                Map<String, Object> row = new HashMap<>();
                row.put("testSuite", testCase.getTestSuite().getName());
                row.put("testCase", testCase.getName());
                row.put("testStep", result.getTestStep().getName());
                row.put("status", result.getStatus().toString());
                row.put("timeTaken", result.getTimeTaken());
                row.put("message", String.join("\n", result.getMessages()));
                rows.add(row);
                if (result.getStatus() == TestStepResult.TestStepStatus.FAILED) {
                    failed++;
                }
            }
            Map<String, Object> parameters = new LinkedHashMap<>();
            parameters.put("reportName", name);
            parameters.put("itemName", modelItemReport.getModelItem().getName());
            parameters.put("generated", new Date().toString());
            parameters.put("summary", rows.size() + " steps run: " + (rows.size() - failed) + " passed, " + failed + " failed");
            return JasperFillManager.fillReport(report, parameters, new JRMapCollectionDataSource(rows));
        }

        public JComponent getConfigurationComponent(Settings settings) {
            return new JLabel(name + " of " + modelItemReport.getModelItem().getName());
        }

        public void openInBrowser(String url) {
        }

        public void release() {
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
