/*
 * Turns a list of virt tile items into a JasperReports subreport source. Each item becomes a row
 * of name, status text, location and port, and the subreport template and tile icon come from
 * base-class helpers.
 */
package com.welvitro.ready.dashboard.tiles.servicev;

import com.eviware.soapui.support.icons.ImageLoaderSingleton;
import com.eviware.soapui.support.icons.ImagePath;
import com.welvitro.ready.dashboard.tiles.TileReportBase;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;

import javax.swing.ImageIcon;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.ListOfArrayDataSource;

public class ServiceVTileReport extends TileReportBase {

    private static final String SERVICEV_TILE_SUBREPORT = "serviceVTileReport.jrxml";
    private static final ImageIcon TILE_ICON = ImageLoaderSingleton.INSTANCE.load(ImagePath.themed("/virt.svg"));

    private static String reportIconUrl;

    public static JasperReport getServiceVTileSubreport() throws JRException {
        return compileSubreport(ServiceVTileReport.class, SERVICEV_TILE_SUBREPORT);
    }

    public static JRDataSource getServiceVTileReportDataSource(ObservableList<ServiceVTileModelItem> data) {
        List<Object[]> records = new ArrayList<>();

        data.forEach(virt -> {
            Object[] record = new Object[]{virt.getVirtName(), getDisplayStatusName(virt), virt.getLocation(), virt.getPort()};
            records.add(record);
        });

        String[] columnNames = new String[]{"virtName", "status", "location", "port"};

        // With no items, a one-record empty source is returned instead of an empty list source, so
        // the subreport still receives a record.
        return !records.isEmpty() ? new ListOfArrayDataSource(records, columnNames) : new JREmptyDataSource(1);
    }

    static String getDisplayStatusName(ServiceVTileModelItem virtItem) {
        // Uses the enum constant name, so RUNNING with "00:01:00" reads "RUNNING (00:01:00)"; a
        // pending start shows the waiting text instead of the time.
        return String.format("%s (%s)", virtItem.getStatus().toString(), virtItem.getRunTime());
    }

    public static String getReportIconUrl() {
        // The temporary icon file is created on the first request, and its path is reused for
        // later calls.
        if (reportIconUrl == null) {
            reportIconUrl = createTempImageAndGetPath("rIcon", TILE_ICON);
        }
        return reportIconUrl;
    }
}
