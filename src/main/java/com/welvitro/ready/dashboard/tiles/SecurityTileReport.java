/*
 * Static helpers for the JasperReports export of the secure tile. They compile the subreport
 * template, build the filter lines shown in the report header, turn scan rows into an array data
 * source and cache the path of a temporary icon file.
 */
package com.welvitro.ready.dashboard.tiles;

import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.icons.ImageLoaderSingleton;
import com.eviware.soapui.support.icons.ImagePath;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.ListOfArrayDataSource;

public class SecurityTileReport extends TileReportBase {

    private final static MessageSupport messages = MessageSupport.getMessages(SecurityTileReport.class);

    private static final String SCAN_FILTER_TEXT = messages.get("SecurityTileReport.ScanFilter.text");
    private static final String REQUEST_FILTER_TEXT = messages.get("SecurityTileReport.RequestFilter.text");
    private static final String STATUS_FILTER_TEXT = messages.get("SecurityTileReport.StatusFilter.text");

    private static final String SECURE_SCAN_STATUS_SUBREPORT = "secureTileReport.jrxml";

    private static final ImageIcon TILE_ICON = ImageLoaderSingleton.INSTANCE.load(ImagePath.themed("/security_scan.svg"));

    /**
     * Cached after the first call to getReportIconUrl.
     */
    private static String reportIconUrl;

    public static JasperReport getSecureScanStatusSubreport() throws JRException {

        return compileSubreport(SecurityTileReport.class, SECURE_SCAN_STATUS_SUBREPORT);
    }

    public static List<String> getSecureScanStatusTileSettings(String dateFilter, String projectFilter,
                                                              String scanFilter, String requestFilter, String statusFilter) {
        // Starts from the shared date and project lines, then adds scan, request and status lines,
        // each formatted from its message pattern with the filter value.
        List<String> tileSettings = getBaseTileSettings(dateFilter, projectFilter);

        tileSettings.add(String.format(SCAN_FILTER_TEXT, scanFilter));

        tileSettings.add(String.format(REQUEST_FILTER_TEXT, requestFilter));

        tileSettings.add(String.format(STATUS_FILTER_TEXT, statusFilter));

        return tileSettings;
    }

    public static JRDataSource getSecureScanStatusReportDataSource(List<AbstractSecureTile.SecurityScanRunInfo> data) {
        List<Object[]> records = new ArrayList<>();
        data.forEach(row -> {
            // Array positions must match columnNames below, e.g. index 3 holds
            // getStatusTextForTile and is read as the field "status".
            Object[] record = {
                    row.getTestRunName(),
                    row.getProjectName(),
                    row.getRequestName(),
                    row.getStatusTextForTile(),
                    row.getLastRunDate()
            };
            records.add(record);
        });

        String[] columnNames = {
                "securityScan",
                "projectName",
                "request",
                "status",
                "lastRun"
        };

        // With no rows, JREmptyDataSource(1) supplies one record whose fields are null, so the
        // report still renders one row.
        return !records.isEmpty() ? new ListOfArrayDataSource(records, columnNames) : new JREmptyDataSource(1);
    }

    public static String getReportIconUrl() {
        if (reportIconUrl == null) {
            // The icon is written to a temporary file only once, and later calls reuse the stored
            // path.
            reportIconUrl = createTempImageAndGetPath("rIcon", TILE_ICON);
        }
        return reportIconUrl;
    }
}
