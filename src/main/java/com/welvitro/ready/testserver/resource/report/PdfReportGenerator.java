/*
 * Generates a PDF for a model item by asking ReportEngineRegistry for the reports available to it
 * and using the first one whose name is one of four known report names. That report is rendered in
 * PDF format at the given file's absolute path, the first output file it reports is read fully
 * into memory, and its bytes are returned in a PdfReport. When no available report matches, an
 * IllegalArgumentException names the model item's class.
 */
package com.welvitro.ready.testserver.resource.report;

import com.eviware.soapui.impl.settings.SettingsImpl;
import com.eviware.soapui.reporting.GeneratableReport;
import com.eviware.soapui.reporting.ModelItemReport;
import com.eviware.soapui.reporting.ReportEngineRegistry;
import com.welvitro.ready.testserver.dbi.PdfReport;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;

public class PdfReportGenerator {

    private static final String PROJECT_REPORT_NAME = "Project Report";
    private static final String TESTSUITE_REPORT_NAME = "TestSuite Report";
    private static final String TESTCASE_REPORT_NAME = "TestCase Report";
    private static final String SECURITY_REPORT_NAME = "Security Issues Report";
    private static final String PDF_FORMAT = "PDF";

    public PdfReport generateReport(ModelItemReport modelItemReport, File reportFile) throws Exception {
        
        GeneratableReport[] reports =  ReportEngineRegistry.getAvailableReports(modelItemReport);
        for (GeneratableReport report : reports) {
            // Registry order decides which report is used when several names match; the rest of
            // the loop is skipped once one is found.
            if (Arrays.asList(PROJECT_REPORT_NAME, TESTSUITE_REPORT_NAME, TESTCASE_REPORT_NAME, SECURITY_REPORT_NAME).contains(report.getName())) {
                String[] formats = {PDF_FORMAT};
                // A fresh SettingsImpl is passed, so no stored report settings are applied here.
                String[] fileNames = report.generate(new SettingsImpl(), formats, reportFile.getAbsolutePath());
                // Only the first generated file is read, and it is not deleted here.
                return new PdfReport(FileUtils.readFileToByteArray(new File(fileNames[0])));
            }
        }
        throw new IllegalArgumentException("Cannot generate report. No reports found for " + modelItemReport.getModelItem().getClass().getSimpleName());
    }
}
