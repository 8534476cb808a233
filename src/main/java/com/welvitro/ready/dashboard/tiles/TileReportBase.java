/*
 * Builds the parameter map and the filled JasperPrint for dashboard tile reports from the shared
 * tileReport.jrxml template. createBaseReportParameters fills the fixed entries and the generation
 * date and time. createReportParameters overrides the settings text and the chart and legend
 * images. getJasperPrint compiles the template, adds the data source and fills it. Images are
 * written to temp PNG files that are deleted on JVM exit, and their file URIs are cached in static
 * fields.
 */
package com.welvitro.ready.dashboard.tiles;

import com.eviware.loadui.impl.statistics.db.util.TypeConverter;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.icons.ImageLoaderSingleton;
import com.welvitro.ready.core.Logging;
import com.welvitro.ready.ui.style.ReadyApiUiConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;

import javafx.scene.control.CheckBox;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

import org.apache.commons.lang3.StringUtils;

public class TileReportBase {
    private static final MessageSupport messages = MessageSupport.getMessages(TileReportBase.class);

    private static final String REPORTS_STYLES_PARAMETER = "reportStyles";
    private static final String READY_API_LOGO_PARAMETER = "readyApiLogo";
    private static final String MODULE_NAME_PARAMETER = "moduleName";
    private static final String REPORT_ICON_PARAMETER = "reportIcon";
    private static final String REPORT_NAME_PARAMETER = "reportName";
    private static final String REPORT_GENERATED_DATE_PARAMETER = "reportGeneratedDate";
    private static final String REPORT_GENERATED_TIME_PARAMETER = "reportGeneratedTime";
    private static final String TILE_SETTINGS_PARAMETER = "tileSettings";
    private static final String SUBREPORT_PARAMETER = "subreport";
    private static final String CHART_IMAGE_PARAMETER = "chartImagePath";
    private static final String LEGEND_IMAGE_PARAMETER = "legendImagePath";
    private static final String DATA_SOURCE_PARAMETER = "dataSource";

    private static final String DASHBOARD_REPORT = "tileReport.jrxml";

    public static final String FAILED = messages.get("TileReportBase.Filter.Failed");
    public static final String PASSED = messages.get("TileReportBase.Filter.Passed");

    public static final double MAX_CHART_WIDTH = 730.0;

    private static String readyApiLogoUrl;

    private static final ImageIcon READY_API_LOGO_ICON =
            ImageLoaderSingleton.INSTANCE.load("/ready_api_logo_white.png");

    private static final String REPORTS_STYLES_URL = TileReportBase.class.getResource("reportStyles.jrtx").toString();


    private static final String DATE_FILTER_TEXT = messages.get("TileReportBase.DateFilter.text");
    private static final String PROJECT_FILTER_TEXT = messages.get("TileReportBase.ProjectFilter.text");

    private static String getReadyApiLogoUrl() {
        // The first call writes the file, and later calls reuse the cached value. An empty string
        // from a failed write is kept too, because it is not null.
        if (readyApiLogoUrl == null) {
            readyApiLogoUrl = createTempImageAndGetPath("rlogo", READY_API_LOGO_ICON);
        }
        return readyApiLogoUrl;
    }

    public static Map<String, Object> createBaseReportParameters(String tileName, String moduleName, String reportIconPath,
                                                                 JasperReport subreport) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put(REPORTS_STYLES_PARAMETER, REPORTS_STYLES_URL);
        parameters.put(READY_API_LOGO_PARAMETER, getReadyApiLogoUrl());
        parameters.put(MODULE_NAME_PARAMETER, moduleName);
        parameters.put(REPORT_ICON_PARAMETER, reportIconPath);
        parameters.put(REPORT_NAME_PARAMETER, tileName);

        // Empty defaults make sure these keys are always present. createReportParameters
        // overwrites them when real values exist.
        parameters.put(TILE_SETTINGS_PARAMETER, "");
        parameters.put(CHART_IMAGE_PARAMETER, "");
        parameters.put(LEGEND_IMAGE_PARAMETER, "");
        parameters.put(SUBREPORT_PARAMETER, subreport);

        updateReportCreatedDate(parameters);

        return parameters;
    }

    public static Map<String, Object> createReportParameters(String tileName, String moduleName, String reportIconPath,
                                                             JasperReport subreport, List<String> tileSettings,
                                                             String chartImagePath, String legendImagePath) {
        Map<String, Object> parameters = createBaseReportParameters(tileName, moduleName, reportIconPath, subreport);
        parameters.put(TILE_SETTINGS_PARAMETER, getReportSettings(tileSettings));
        parameters.put(CHART_IMAGE_PARAMETER, chartImagePath);
        parameters.put(LEGEND_IMAGE_PARAMETER, legendImagePath);

        return parameters;
    }

    protected static List<String> getBaseTileSettings(String dateFilter, String projectFilter) {
        List<String> tileSettings = new ArrayList<>();
        // Each message text is used as a format pattern, filled with the given filter value.
        tileSettings.add(String.format(DATE_FILTER_TEXT, dateFilter));
        tileSettings.add(String.format(PROJECT_FILTER_TEXT, projectFilter));

        return tileSettings;
    }


    private static String getReportSettings(List<String> reportSettings) {
        // Settings are joined one per line. For example, two entries A and B give "A\r\nB", and an
        // empty list gives "".
        StringJoiner joiner = new StringJoiner("\r\n");
        reportSettings.forEach(joiner::add);

        return joiner.toString();
    }

    protected static void updateReportCreatedDate(Map<String, Object> parameters) {
        DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern(ReadyApiUiConstants.DATE_LOCAL_PATTERN);
        DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern(ReadyApiUiConstants.TIME_SHORT_LOCAL_PATTERN);
        // The date and the time are taken from one instant, so they always match.
        LocalDateTime localDateTime = LocalDateTime.now();

        parameters.put(REPORT_GENERATED_DATE_PARAMETER, localDateTime.format(dateFormatter));
        parameters.put(REPORT_GENERATED_TIME_PARAMETER, localDateTime.format(timeFormatter));
    }

    public static String getStatusFilter (List<CheckBox> checkBoxes) {
        String statusFilter = "";
        for (CheckBox checkBox : checkBoxes) {
            if (checkBox.isSelected()) {
                String checkBoxText = checkBox.getText();
                // For example, with Failed and Unknown selected and Passed unselected, the result
                // is "Failed, Unknown". If nothing is selected, the result is "".
                statusFilter = StringUtils.isNotBlank(statusFilter)
                        ? statusFilter + ", " + checkBoxText
                        : checkBoxText;
            }
        }

        return statusFilter;
    }

    /**
     * Compiles the template that the owner's package holds under the given name; the stream is
     * closed afterwards.
     */
    protected static JasperReport compileSubreport(Class<?> owner, String template) throws JRException {
        try (InputStream jrxml = owner.getResourceAsStream(template)) {
            return JasperCompileManager.compileReport(jrxml);
        } catch (IOException e) {
            // An IOException from closing the stream is rethrown as a JRException, so callers
            // handle a single exception type.
            throw new JRException(e);
        }
    }

    public static JasperPrint getJasperPrint(Map<String, Object> parameters, JRDataSource dataSource) throws JRException {
        JasperReport jasperReport = null;
        // The template is loaded relative to DashboardTileBase's package and compiled again on
        // every call.
        try (InputStream jrxml = DashboardTileBase.class.getResourceAsStream(DASHBOARD_REPORT)) {
            jasperReport = JasperCompileManager.compileReport(jrxml);
        } catch (IOException e) {
            Logging.logError(e);
        }
        parameters.put(DATA_SOURCE_PARAMETER, dataSource);
        // The main report is filled from a one-record empty source. The real rows reach it only
        // through the dataSource parameter.
        JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, parameters, new JREmptyDataSource());

        return jasperPrint;
    }

    protected static String createTempImageAndGetPath(String imageName, ImageIcon image) {
        if (StringUtils.isBlank(imageName)) {
            // A blank name is replaced with a random UUID so that the temp file still gets a
            // prefix.
            imageName = UUID.randomUUID().toString();
        }
        try {
            Path tempFile = Files.createTempFile(imageName, ".png");

            File file = tempFile.toFile();
            // The file is removed when the JVM exits, so the returned URI stays valid for the rest
            // of the session.
            file.deleteOnExit();
            ImageIO.write(TypeConverter.imageToBufferedImage(image.getImage()), "PNG", file);

            return file.toURI().toString();
        } catch (IOException e) {
            Logging.logError(e);
            // On a write failure the error is logged and "" is returned in place of a URI.
            return "";
        }
    }
}
