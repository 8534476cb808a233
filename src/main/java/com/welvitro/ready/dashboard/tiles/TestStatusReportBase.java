/*
 * Provides static helpers for the test-status part of a Jasper report: compiling its subreport,
 * building the lines that describe the active filters, listing the column names, and mapping
 * test-runner status names to result labels.
 */
package com.welvitro.ready.dashboard.tiles;

import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.support.MessageSupport;

import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;

import org.apache.commons.lang3.StringUtils;

public class TestStatusReportBase extends TileReportBase {
    private static final MessageSupport messages = MessageSupport.getMessages(TestStatusReportBase.class);
    private static final String TEST_SUITE_STAT_SUBREPORT = "testStatusReport.jrxml";
    public static final String UNKNOWN = messages.get("TestStatusReportBase.Filter.Unknown");
    private static final String TEST_SUITE_FILTER_TEXT = messages.get("TestStatusReportBase.TestSuiteFilter.text");
    private static final String STATUS_FILTER_TEXT = messages.get("TestStatusReportBase.StatusFilter.text");

    public static JasperReport getTestStatusSubreport() throws JRException {
        return compileSubreport(TestSuiteTileReport.class, TEST_SUITE_STAT_SUBREPORT);
    }

    /**
     * Starts from the base date and project lines and adds the test-suite line only when that
     * filter is not blank. The status line is always added; a null statusFilter is printed as
     * "null".
     */
    public static List<String> getTestStatusTileSettings(String dateFilter, String projectFilter, String testSuiteFilter, String statusFilter) {
        List<String> tileSettings = getBaseTileSettings(dateFilter, projectFilter);
        if(StringUtils.isNotBlank(testSuiteFilter)){
            tileSettings.add(String.format(TEST_SUITE_FILTER_TEXT, testSuiteFilter));
        }
        tileSettings.add(String.format(STATUS_FILTER_TEXT, statusFilter));
        return tileSettings;
    }

    protected static String[] getColumnNames() {
        String[]  columnNames = {"testCaseName", "testSuiteName", "projectName", "status", "numberOfSteps", "timeTaken", "lastRun"};
       return columnNames;
    }

    /**
     * Compares case-insensitively against the names FINISHED and FAILED. Any other status maps to
     * UNKNOWN, and a null status throws NullPointerException.
     */
    public static String replaceStatus(String status)
    {
        if(status.equalsIgnoreCase(TestRunner.Status.FINISHED.toString()))
            return PASSED;
        if(status.equalsIgnoreCase(TestRunner.Status.FAILED.toString()))
            return FAILED;
        return UNKNOWN;
    }

}
