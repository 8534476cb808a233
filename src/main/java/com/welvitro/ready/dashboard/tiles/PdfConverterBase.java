/*
 * Builds the shared part of the XML DOM document that a tile's PDF report is generated from. A
 * subclass calls addCommonElements, which gets or creates the "stat" root. It then appends the
 * title, date and project filter text, the chart and legend image sources, the stylesheet text, a
 * logo path, three timestamps and the module label. Images are written as temporary PNG files that
 * are deleted when the JVM exits, and are referenced by file URI. The logo path and icon paths are
 * kept in static fields so later reports reuse them. Helpers also turn selected check boxes into a
 * status filter string and colour a status element by its text.
 */
package com.welvitro.ready.dashboard.tiles;

import com.eviware.loadui.impl.statistics.db.util.TypeConverter;
import com.eviware.soapui.SoapUI;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.module.ModuleType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javafx.scene.control.CheckBox;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PdfConverterBase {
    private static final MessageSupport messages = MessageSupport.getMessages( PdfConverterBase.class );
    /**
     * Localized labels that addStatusTextStyle compares status text against, so they must match
     * the text the rows report.
     */
    public static final String FAILED = messages.get( "TestSuiteStatBase.Filter.Failed" );
    public static final String PASSED = messages.get( "TestSuiteStatBase.Filter.Passed" );

    public static final String ROOT_ELEMENT = "stat";
    public static final String TITLE_ELEMENT = "title";
    public static final String DATE_ELEMENT = "date";
    public static final String PROJECT_ELEMENT = "project";
    public static final String STATUS_ELEMENT = "status";

    public static final String CHART_ELEMENT = "chart";
    public static final String CHART_SCR_ATTRIBUTE = "chart_src";
    public static final String CHART_STYLE_ATTRIBUTE = "chart_style";
    public static final String LEGEND_ELEMENT = "legend";

    public static final String CENTER_ALIGN = "text-align: center;";
    public static final String LEFT_ALIGN = "text-align: left;";

    private static final String STATUS_STYLE_ATTRIBUTE = "style";
    private static final String SRC_ATTRIBUTE = "src";
    private static final String CSS_STYLES ="styles";
    private static final String READY_API_LOGO ="logo";
    private static final String MODULE_NAME ="module";
    private static final String TILE_ICON ="tile_icon";

    private static final String dateFilterText = messages.get( "PdfConverterBase.DateFilter.text" );
    private static final String projectFilterText = messages.get( "PdfConverterBase.ProjectFilter.text" );

    /**
     * Filled once by the static block below; stays null if reading the stylesheet fails, and every
     * report then gets that value.
     */
    private static String cssStyles;
    /**
     * Set lazily by getLogoURL on first use and then shared by all later reports.
     */
    private static String readyApiLogoURL;
    private static final ImageIcon readyApiLogoIcon = UISupport.createImageIcon( "/ready-api-logo-white-text.png" );

    /**
     * Cache from an icon to the URI of its temporary PNG, keyed by the icon object itself, so a
     * tile icon is written to disk only on its first successful use.
     */
    private static HashMap<ImageIcon, String> imagePaths = new HashMap<>(  );

    static {
        // The stylesheet is resolved relative to this class's package and read once, when the
        // class is loaded.
        try( InputStream cssStream = PdfConverterBase.class.getResourceAsStream( "reports_styles.css" ) ) {
            cssStyles = IOUtils.toString( cssStream, "UTF-8" );
        } catch( IOException e ) {
            SoapUI.logError( e );
        }
    }

    private static void addTitle(Document doc, String title) {
        Element root = getRootElement( doc );
        Element titleElement = doc.createElement( TITLE_ELEMENT );
        titleElement.setTextContent( title );
        root.appendChild( titleElement );
    }

    /**
     * Reads the keys written by createBaseTileSettings ("title", "date", "project", "chart_src",
     * "chart_style", "legend"), so any other map must use the same keys. The chart element takes
     * both its src and its style from the settings, while the legend gets only a src.
     */
    protected static void addCommonElements(Document doc, Map<String, String> tileSettings, ModuleType moduleType) {
        Element root = getRootElement( doc );

        addTitle( doc, tileSettings.get( "title" ) );

        Element datePeriod = doc.createElement( DATE_ELEMENT );
        // dateFilterText is a localized format pattern, and the raw filter value is substituted
        // into it.
        datePeriod.setTextContent( String.format( dateFilterText, tileSettings.get( "date" ) ) );
        root.appendChild( datePeriod );

        Element projectFilter = doc.createElement( PROJECT_ELEMENT );
        projectFilter.setTextContent( String.format( projectFilterText, tileSettings.get( "project" ) ) );
        root.appendChild( projectFilter );

        Element chartImage = doc.createElement( CHART_ELEMENT );
        chartImage.setAttribute( SRC_ATTRIBUTE, tileSettings.get( "chart_src" ));
        chartImage.setAttribute( STATUS_STYLE_ATTRIBUTE, tileSettings.get( "chart_style" ));
        root.appendChild( chartImage );

        Element legendImage = doc.createElement( LEGEND_ELEMENT );
        legendImage.setAttribute( SRC_ATTRIBUTE, tileSettings.get( "legend" ));
        root.appendChild( legendImage );

        Element styles = doc.createElement( CSS_STYLES );
        styles.setTextContent( cssStyles );
        root.appendChild( styles );

        Element readyApiLogo = doc.createElement( READY_API_LOGO );
        readyApiLogo.setTextContent( getLogoURL() );
        root.appendChild( readyApiLogo );

        addTimeStampElements( doc, root );

        Element moduleName = doc.createElement( MODULE_NAME );
        // The label is whatever ModuleType.toString returns, followed by " Report".
        moduleName.setTextContent( new StringBuilder().append( moduleType.toString() ).append( " Report" ).toString() );
        root.appendChild( moduleName );
    }

    /**
     * All three values come from a single now() call, so they always describe the same minute.
     * Dates are month-first and times use a 24-hour clock without seconds. The full value is also
     * wrapped in a localized message pattern.
     */
    protected static void addTimeStampElements( Document doc, Element root ) {
        DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern( "MM/dd/yyyy" );
        DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern( "HH:mm" );
        DateTimeFormatter fullFormatter = DateTimeFormatter.ofPattern( "MM/dd/yyyy HH:mm" );
        LocalDateTime localDate = LocalDateTime.now();

        Element timestampDate = doc.createElement( "timestamp_date" );
        timestampDate.setTextContent( localDate.format( dateFormatter ) );
        root.appendChild( timestampDate );

        Element timestampTime = doc.createElement( "timestamp_time" );
        timestampTime.setTextContent( localDate.format( timeFormatter ) );
        root.appendChild( timestampTime );

        Element timestampFull = doc.createElement( "timestamp_full" );
        timestampFull.setTextContent( String.format( messages.get( "PdfConverterBase.Report.Timestamp" ), localDate.format( fullFormatter ) ) );
        root.appendChild( timestampFull );
    }

    /**
     * Creates the "stat" root on the first call for an empty document. Later calls return that
     * same element, so it does not matter which helper runs first.
     */
    protected static Element getRootElement( Document doc ) {
        Element root = doc.getDocumentElement();

        if( root == null ) {
            root = doc.createElement( ROOT_ELEMENT );
            doc.appendChild( root );
        }

        return root;
    }

    /**
     * Returns a mutable HashMap, so callers can add more keys later, such as "status" via
     * addStatusFilterSettings or the "scan" and "request" keys read by subclasses. Null values are
     * stored as given.
     */
    public static Map<String, String> createBaseTileSettings(String tileName, String dateFilter, String projectName,
                                                             String chartImagePath, String chartStyle, String legendImagePath ) {
        Map<String, String> tileSetting = new HashMap<>();
        tileSetting.put("title", tileName);
        tileSetting.put("date", dateFilter);
        tileSetting.put("project", projectName);
        tileSetting.put("chart_src", chartImagePath);
        tileSetting.put("chart_style", chartStyle);
        tileSetting.put("legend", legendImagePath);

        return tileSetting;
    }

    /**
     * Joins the text of selected boxes in list order. For example, Passed and Failed selected with
     * a third box cleared gives "Passed, Failed". An empty list, or no box selected, gives "". The
     * separator is added only once the accumulated text has content, so a selected box with empty
     * text adds no leading comma.
     */
    public static String getStatusFilter( List<CheckBox> checkBoxes ) {
        String statusFilter = "";

        for( CheckBox checkBox : checkBoxes ) {
            if( checkBox.isSelected() ) {
                String checkBoxText = checkBox.getText();
                statusFilter = StringUtils.hasContent(statusFilter) ? new StringBuilder().append( statusFilter ).append( ", " ).append( checkBoxText ).toString() : checkBoxText;
            }
        }

        return statusFilter;
    }

    /**
     * The "status" key is added only when at least one box is selected, so the status filter
     * element is left out of the report otherwise.
     */
    public static void addStatusFilterSettings( Map<String, String> tileSettings, List<CheckBox> checkBoxes   ) {
        String statusFilter = getStatusFilter( checkBoxes );
        if( StringUtils.hasContent( statusFilter )  ) {
            tileSettings.put( "status", statusFilter );
        }
    }

    /**
     * Any text other than the passed or failed label, including other localized values, is
     * coloured grey.
     */
    public static void addStatusTextStyle( Element statusElement, String status ) {
        if( StringUtils.sameText( PASSED, status ) ) {
            statusElement.setAttribute( STATUS_STYLE_ATTRIBUTE, "color: green" );
        } else if( StringUtils.sameText( FAILED, status ) ) {
            statusElement.setAttribute( STATUS_STYLE_ATTRIBUTE, "color: red" );
        } else {
            statusElement.setAttribute( STATUS_STYLE_ATTRIBUTE, "color: grey" );
        }
    }

    /**
     * Writes the logo on first use. If writing fails, the empty string is stored; because it is
     * not null, that result is kept for later calls instead of being retried.
     */
    private static String getLogoURL() {
        if( readyApiLogoURL == null ) {
            readyApiLogoURL = createTempImageAndGetPath( "rlogo", readyApiLogoIcon );
        }

        return readyApiLogoURL;
    }

    /**
     * A successful write is cached, but a failed one leaves no cache entry, so the next call tries
     * again. The element is still appended in that case, with empty text.
     */
    protected static void addIconElement( Document doc, ImageIcon icon ) {
        String absolutePath = "";

        if( imagePaths.containsKey( icon ) ) {
            absolutePath = imagePaths.get( icon );
        } else {
            String tempImageAbsolutePath = createTempImageAndGetPath( null, icon );

            if( StringUtils.hasContent( tempImageAbsolutePath ) ) {
                absolutePath = tempImageAbsolutePath;
                imagePaths.put( icon, tempImageAbsolutePath );
            }
        }

        Element root = getRootElement( doc );
        Element iconElement = doc.createElement( TILE_ICON );
        iconElement.setTextContent( absolutePath );
        root.appendChild( iconElement );
    }

    private static String createTempImageAndGetPath( String imageName, ImageIcon image ) {
        // Files.createTempFile needs a prefix of at least three characters; a random UUID is used
        // when no name is given.
        if( StringUtils.isNullOrEmpty( imageName ) ) {
            imageName = UUID.randomUUID().toString();
        }

        try {
            Path tempFile = Files.createTempFile( imageName, ".png" );
            File file = tempFile.toFile();
            // The file must outlive this method, because the renderer reads it later through the
            // returned URI, so it is only scheduled for deletion at JVM exit.
            file.deleteOnExit();
            ImageIO.write( TypeConverter.imageToBufferedImage( image.getImage() ), "PNG", file );

            // Returns a file URI, for example "file:/tmp/rlogo123.png", rather than a plain path,
            // so it can be used as an image source in the generated HTML.
            return file.toURI().toString();
        }  catch( IOException e ) {
            SoapUI.logError( e );
        }

        return "";
    }
}
