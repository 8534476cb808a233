/*
 * Turns lists of LoadUITestRun objects into JasperReports data for two subreports: a recent-runs
 * summary and a details table. Each data source builds one Object array per run, with values in
 * the same order as its column-name array. The class also assembles the filter description lines
 * shown in the report and caches the path of a temporary tile icon image.
 */
package com.welvitro.ready.dashboard.tiles.loadui;

import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.icons.ImageLoaderSingleton;
import com.eviware.soapui.support.icons.ImagePath;
import com.welvitro.ready.dashboard.tiles.DashboardTileBase;
import com.welvitro.ready.dashboard.tiles.TileReportBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;

import javax.swing.ImageIcon;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.ListOfArrayDataSource;

import org.apache.commons.lang3.StringUtils;

public class LoadUITileReport extends TileReportBase {

    private static final MessageSupport messages = MessageSupport.getMessages( LoadUITileReport.class );

    private static final String LOADUI_RECENT_RUNS_SUBREPORT = "loadUIRecentRunsReport.jrxml";
    private static final String LOADUI_RECENT_RUNS_DETAILS_SUBREPORT = "loadUIRecentRunsDetailsReport.jrxml";
    private static final ImageIcon TILE_ICON = ImageLoaderSingleton.INSTANCE.load( ImagePath.themed( "/load_test.svg" ) );
    private static final String LOAD_TEST_FILTER_TEXT = messages.get( "LoadUITileReport.GenerateReport.loadTestFilter.text" );
    private static final String STATUS_FILTER_TEXT = messages.get( "LoadUITileReport.GenerateReport.statusFilter.text" );
    /**
     * Every date column in both data sources is formatted with this single shared formatter.
     */
    private static final SimpleDateFormat DATE_FORMATTER = DashboardTileBase.getTwoLineDateFormat();
    /**
     * Filled lazily by getReportIconUrl and then reused for the rest of the process.
     */
    private static String reportIconUrl;

    /**
     * Both subreport getters compile the named template through the base class helper on every
     * call.
     */
    public static JasperReport getLoadUITestResultsSubreport() throws JRException {
        return compileSubreport(LoadUITileReport.class, LOADUI_RECENT_RUNS_SUBREPORT);
    }

    public static JasperReport getLoadUITestResultsDetailsSubreport() throws JRException {
        return compileSubreport(LoadUITileReport.class, LOADUI_RECENT_RUNS_DETAILS_SUBREPORT);
    }

    /**
     * Starts from the base date and project lines, adds a load test line only when that filter is
     * not blank, and always adds the status line. For example, a blank load test filter yields the
     * base lines plus one status line.
     */
    public static List<String> getLoadUITestResultsTileSettings( String dateFilter, String projectFilter,
            String loadTestFilter, String trendValuesFilter ) {
        List<String> tileSettings = getBaseTileSettings( dateFilter, projectFilter );

        if( StringUtils.isNotBlank( loadTestFilter ) ) {
            tileSettings.add( String.format( LOAD_TEST_FILTER_TEXT, loadTestFilter ) );
        }

        tileSettings.add( String.format( STATUS_FILTER_TEXT, trendValuesFilter ) );

        return tileSettings;
    }

    /**
     * Each record's nine values must stay in the same order as columnNames below, because the data
     * source maps them to fields by position.
     */
    public static JRDataSource getLoadUITestResultsReportDataSource( List<LoadUITestRun> data ) {
        List<Object[]> records = new ArrayList<>();

        data.forEach( row -> {
            Object[] record = { row.getTestName(), row.getProjectName(), row.getAverageTimeTaken(), row.getDuration(),
                    row.getFailures(), Long.toString( row.getTps() ), row.getStatus(), row.getTargetExecutions(),
                    DATE_FORMATTER.format( row.getStartDateTime() ) };

            records.add( record );
        } );

        String[] columnNames = { "loadTestName", "projectName", "averageResponseTime", "duration", "failures", "tps",
                "status", "targetExecutions", "date" };

        // An empty input produces a JREmptyDataSource with one record whose fields are all null,
        // so the report still renders once instead of having no rows.
        return !records.isEmpty() ? new ListOfArrayDataSource( records, columnNames ) : new JREmptyDataSource( 1 );
    }

    /**
     * Works the same way as the summary source but with a virtual-user count column and without
     * target executions. The values must again line up position by position with the column names.
     */
    public static JRDataSource getLoadTestResultsDetailsDataSource( ObservableList<LoadUITestRun> data ) {
        List<Object[]> records = new ArrayList<>();

        data.forEach( row -> {
            Object[] record = { row.getTestName(), row.getProjectName(), Long.toString( row.getNumberOfVU() ),
                    row.getAverageTimeTaken(), row.getDuration(), row.getFailures(),
                    Long.toString( row.getTps() ), row.getStatus(), DATE_FORMATTER.format( row.getStartDateTime() ) };

            records.add( record );
        } );

        String[] columnNames = { "loadTestName", "projectName", "numberOfVUs", "averageResponseTime", "duration",
                "failures", "tps", "status", "date" };

        return !records.isEmpty() ? new ListOfArrayDataSource( records, columnNames ) : new JREmptyDataSource( 1 );

    }

    /**
     * The first call writes the icon to a temporary image and stores its path; later calls return
     * that stored path without creating the file again.
     */
    public static String getReportIconUrl() {
        if( reportIconUrl == null ) {
            reportIconUrl = createTempImageAndGetPath( "rIcon", TILE_ICON );
        }

        return reportIconUrl;
    }
}
