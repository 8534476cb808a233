/*
 * Produces the PDF report for a Secure tile from a list of row objects in three stages, chained by
 * saveAsPdf. convertToXml builds the DOM: the common elements from the base class, the scan,
 * request and status filters, the tile icon, and then one TestRun element per row filled in by
 * reflection from its getters. It then serializes the DOM to a string. transformToHtml applies the
 * bundled secureTile.xsl to that XML, and htmlToPdf renders the resulting HTML into the target
 * file with ITextRenderer. Any exception is logged and reported as a false result.
 */
package com.welvitro.ready.dashboard.tiles;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.lowagie.text.DocumentException;
import com.welvitro.ready.core.module.ModuleType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xhtmlrenderer.pdf.ITextRenderer;

public class SecureTilePdfConverterUtil extends PdfConverterBase {
    private static final MessageSupport messages = MessageSupport.getMessages( SecureTilePdfConverterUtil.class );

    public static final String SCAN_ELEMENT = "scan";
    public static final String REQUEST_ELEMENT = "request";

    private static final String scanFilterText = messages.get( "SecureTilePdfConverterUtil.ScanFilter.text" );
    private static final String requestFilterText = messages.get( "SecureTilePdfConverterUtil.RequestFilter.text" );
    private static final String statusFilterText = messages.get( "SecureTilePdfConverterUtil.StatusFilter.text" );

    private static final String statusTextForTile = "StatusTextForTile"; //getter name without "get" whose value gets a status colour

    private static final ImageIcon TILE_ICON = UISupport.createImageIcon( "/secure-icon-black.png" );

    /**
     * Private so the class is used only through its static methods.
     */
    private SecureTilePdfConverterUtil() {};

    /**
     * Returns false at once when the stylesheet resource is missing, before any XML is built. The
     * stylesheet stream stays open until the transform has read it and is closed when the block
     * exits. Because the output file is opened before rendering starts, a later failure can leave
     * a file behind even though false is returned.
     */
    public static boolean saveAsPdf( final List<?> data, final Map<String, String> tileSettings, File file ) {
        try( InputStream xsl = SecureTilePdfConverterUtil.class.getResourceAsStream( "secureTile.xsl" ) ) {
            if( xsl == null ) {
                return false;
            }

            String xml = convertToXml( data, tileSettings );
            String html = transformToHtml( xml, xsl );
            htmlToPdf( html, file );
            return true;
        } catch( Exception e ) {
            SoapUI.logError( e );
            return false;
        }
    }

    private static String convertToXml( final List<?> data, final Map<String, String> tileSettings ) throws ParserConfigurationException, TransformerException {
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

        Document doc = docBuilder.newDocument();

        // Must run before the other helpers only in the sense that it appends the first children.
        // The root itself is created by whichever getRootElement call comes first.
        addCommonElements( doc, tileSettings, ModuleType.SECURE );
        Element rootElement = getRootElement( doc );

        addFilterElements( doc, tileSettings );
        addIconElement( doc, TILE_ICON );

        Element rootTableElement = doc.createElement( "table" );
        rootElement.appendChild( rootTableElement );

        // Each row becomes one TestRun element inside "table". Rows can be of any class, because
        // their fields are found by reflection.
        data.forEach( row -> {
            Element testRun = doc.createElement( "TestRun" );
            rootTableElement.appendChild( testRun );

            // getDeclaredMethods sees only methods declared by the row's own class, not inherited
            // ones, and returns them in no guaranteed order. Child element order can therefore
            // vary.
            for( Method method : row.getClass().getDeclaredMethods() ) {
                if( Modifier.isPublic( method.getModifiers() ) && method.getParameterTypes().length == 0 && method.getReturnType() != void.class ) {
                    if( method.getName().startsWith( "get" ) ) {
                        try {
                            // The element name is the getter name without "get", so getScanName
                            // becomes ScanName. The value passes through String.valueOf, so a null
                            // result becomes the text "null".
                            String fieldName = method.getName().substring( 3 );
                            Element fieldElement = doc.createElement( fieldName );
                            String textContent = String.valueOf( method.invoke( row ) );
                            fieldElement.setTextContent( textContent );

                            // Only the getter named by statusTextForTile gets a colour style
                            // added.
                            if( StringUtils.sameText( fieldName, statusTextForTile ) ) {
                                addStatusTextStyle( fieldElement, textContent );
                            }

                            testRun.appendChild( fieldElement );
                        } catch( IllegalAccessException | InvocationTargetException e ) {
                            SoapUI.logError( e );
                        }
                    }
                }
            }
        }
        );

        return getStringFromDocument( doc );
    }
    
    /**
     * A Transformer with no stylesheet copies the DOM unchanged, which serializes it to an XML
     * string.
     */
    private static String getStringFromDocument( Document doc ) throws TransformerException {
        DOMSource domSource = new DOMSource( doc );
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult( writer );
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();
        transformer.transform( domSource, result );
        return writer.toString();
    }

    /**
     * layout() must run before createPDF. The try-with-resources closes the file even when
     * rendering fails.
     */
    private static void htmlToPdf( String html, File outputPdf ) throws IOException, DocumentException {
        try( OutputStream os = new FileOutputStream( outputPdf ) ) {
            ITextRenderer renderer = new ITextRenderer();
            renderer.setDocumentFromString( html );
            renderer.layout();
            renderer.createPDF( os );
        }
    }

    /**
     * Reads the caller's stylesheet stream without closing it; saveAsPdf owns and closes it.
     */
    private static String transformToHtml( final String xml, final InputStream xsl ) throws TransformerException {
        StringReader reader = new StringReader ( xml );
        StringWriter writer = new StringWriter();

        TransformerFactory tFactory = TransformerFactory.newInstance();
        Source xslt = new StreamSource( xsl );
        Transformer transformer = tFactory.newTransformer( xslt );
        transformer.transform( new StreamSource( reader ), new StreamResult( writer ) );

        return writer.toString();
    }

    /**
     * Each filter is added only when its setting has content. "scan" and "request" are not written
     * by createBaseTileSettings, so callers must add them to the map themselves. "status" comes
     * from addStatusFilterSettings.
     */
    private static void addFilterElements( final Document doc, Map<String, String> tileSettings ) {
        Element rootElement = getRootElement( doc );
        String scanText = tileSettings.get( "scan" );

        if( StringUtils.hasContent( scanText ) ) {
            Element testSuiteFilter = doc.createElement( SCAN_ELEMENT );
            testSuiteFilter.setTextContent( String.format( scanFilterText, scanText ) );
            rootElement.appendChild( testSuiteFilter );
        }

        String requestText = tileSettings.get( "request" );

        if( StringUtils.hasContent( requestText ) ) {
            Element statusFilter = doc.createElement( REQUEST_ELEMENT );
            statusFilter.setTextContent( String.format( requestFilterText, requestText ) );
            rootElement.appendChild( statusFilter );
        }

        String testStatusText = tileSettings.get( "status" );

        if( StringUtils.hasContent( testStatusText ) ) {
            Element statusFilter = doc.createElement( STATUS_ELEMENT );
            statusFilter.setTextContent( String.format( statusFilterText, testStatusText ) );
            rootElement.appendChild( statusFilter );
        }
    }
}
