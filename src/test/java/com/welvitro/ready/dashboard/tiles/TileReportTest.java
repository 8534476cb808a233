package com.welvitro.ready.dashboard.tiles;

import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JasperExportManager;
import org.junit.Test;

/**
 * The report that a tile's "Generate report" fills from the tile's filters.
 */
public class TileReportTest {

    @Test
    public void theReportHeaderShowsTheTileFilters() throws Exception {
        List<String> settings = TestSuiteTileReport.getTestStatusTileSettings("Last week", "Sample Project", "Suite A", "Failed");
        Map<String, Object> parameters = TestSuiteTileReport.createReportParameters("Test Suite Status", "SOAPUI_NG",
                TestSuiteTileReport.getReportIconUrl(), TestSuiteTileReport.getTestStatusSubreport(), settings, null, null);

        String report = JasperExportManager.exportReportToXml(TestSuiteTileReport.getJasperPrint(parameters, new JREmptyDataSource(1)));
        for (String filter : new String[]{"Period: Last week", "Project: Sample Project", "Test suite: Suite A", "Status: Failed"}) {
            assertTrue(filter, report.contains(filter));
        }
    }
}
