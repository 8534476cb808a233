/*
 * Flattens test suite run data into report rows and supplies a lazily written tile icon for the
 * Jasper tile report. Each row is one test case, with the name of its suite and project.
 */
package com.welvitro.ready.dashboard.tiles;

import com.eviware.soapui.support.icons.ImageLoaderSingleton;
import com.eviware.soapui.support.icons.ImagePath;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.data.ListOfArrayDataSource;

public class TestSuiteTileReport extends TestStatusReportBase {
    private static final ImageIcon TILE_ICON = ImageLoaderSingleton.INSTANCE.load(ImagePath.themed("/test_suite.svg"));
    private static String reportIconUrl;

    /***
     * Returns JRDataSource of Test Suite tile report
     */
    public static JRDataSource getTestSuiteStatReportDataSource(List<TestSuiteRecentRunData> data) {
        List<Object[]> records = new ArrayList<>();
        SimpleDateFormat dateFormatter = DashboardTileBase.getTwoLineDateFormat();
        // Suites are flattened to one row per test case. For example, suites with 3 and 0 test
        // cases give 3 rows.
        data.forEach(testSuite -> testSuite.getTestCaseData().forEach(testCase -> {
            // The array positions pair by index with the names from getColumnNames, so both must
            // keep the same order.
            Object[] record = new Object[]{
                    testCase.getName(),
                    testSuite.getTestSuiteName(),
                    testSuite.getProjectName(),
                    replaceStatus(testCase.getStatus()),
                    Long.toString(testCase.getTestStepCount()),
                    Long.toString(testCase.getTimeTaken()),
                    dateFormatter.format(testCase.getStarted())
            };

            records.add(record);
        }));

        String[] columnNames = getColumnNames();

        // With no rows, a one-record empty source is returned, so the report still renders a
        // single blank record.
        return !records.isEmpty()
                ? new ListOfArrayDataSource(records, columnNames)
                : new JREmptyDataSource(1);
    }

    public static String getReportIconUrl() {
        // The icon is written to a temp file on the first call and the URL is reused afterwards.
        if (reportIconUrl == null) {
            reportIconUrl = createTempImageAndGetPath("rIcon", TILE_ICON);
        }
        return reportIconUrl;
    }
}
