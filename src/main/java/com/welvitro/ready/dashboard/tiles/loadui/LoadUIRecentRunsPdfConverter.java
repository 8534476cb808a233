/*
 * Builds the XML document that describes a list of recent load test runs for PDF export, and
 * returns it as a string. recentDataToXml creates an empty DOM document. It adds the base class's
 * common elements for the LOADUI_NG module, then any filter captions taken from the tile settings,
 * then the tile icon. It then appends one item element per run under the root element. The
 * finished document is serialized by TestSuiteDataPdfConverter.getStringFromDocument.
 */
package com.welvitro.ready.dashboard.tiles.loadui;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.dashboard.tiles.DashboardTileBase;
import com.welvitro.ready.dashboard.tiles.PdfConverterBase;
import com.welvitro.ready.dashboard.tiles.TestSuiteDataPdfConverter;

import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class LoadUIRecentRunsPdfConverter extends PdfConverterBase
{
	private static final MessageSupport messages = MessageSupport.getMessages( LoadUIRecentRunsPdfConverter.class );
	/**
	 * Serves two purposes: it is the tile settings key that holds the load test filter, and it is
	 * the element name used both for that filter caption and for each run's test name.
	 */
	static final String LOAD_TEST_ELEMENT = "loadtest";
	private static final String STATUS_ELEMENT = "status";
	/**
	 * Both captions are message patterns that addFilterElements fills in with String.format,
	 * passing the matching settings value as the single argument.
	 */
	private static final String loadTestFilterText = messages.get( "LoadUIRecentRunsConverter.ExportToPdf.loadTestFilter.text" );
	private static final String statusFilterText = messages.get( "LoadUIRecentRunsConverter.ExportToPdf.statusFilter.text" );
	private static final ImageIcon TILE_ICON = UISupport.createImageIcon( "/load-icon-black.png" );


	/**
	 * Converts the given recent runs to an XML representation.
	 *
	 * @param data         recent runs to convert
	 * @param tileSettings tile settings
	 */
	static String recentDataToXml( List<LoadUITestRun> data, Map<String, String> tileSettings )
	{
		final DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = null;
		try
		{
			docBuilder = docFactory.newDocumentBuilder();
		}
		catch( ParserConfigurationException e )
		{
			SoapUI.logError( e, messages.get( "LoadUIRecentRunsConverter.XmlCreate.Error" ) );
		}
		final Document doc = docBuilder.newDocument();
		// These steps run before the loop, so the filter captions are appended to the root ahead
		// of every run item.
		addCommonElements( doc, tileSettings, ModuleType.LOADUI_NG );
		final Element rootElement = getRootElement( doc );
		addFilterElements( doc, tileSettings );
		addIconElement( doc, TILE_ICON );

		// Each run becomes one item element whose children are always written in the same order,
		// from loadtest through datetime. An empty list adds no items, but the common, filter and
		// icon elements are still produced.
		data.forEach( ( recentRun ) -> {
			final Element loadTestItem = doc.createElement( "item" );
			rootElement.appendChild( loadTestItem );
			final Element loadTestElement = doc.createElement( LOAD_TEST_ELEMENT );
			loadTestElement.setTextContent( recentRun.getTestName() );
			loadTestItem.appendChild( loadTestElement );
			final Element projectName = doc.createElement( "project" );
			projectName.setTextContent( recentRun.getProjectName() );
			loadTestItem.appendChild( projectName );
			final Element numberVUs = doc.createElement( "number_of_vus" );
			// The virtual user count is turned into text with String.valueOf, so a count of 50
			// becomes "50".
			numberVUs.setTextContent( String.valueOf( recentRun.getNumberOfVU() ) );
			loadTestItem.appendChild( numberVUs );
			final Element duration = doc.createElement( "duration" );
			duration.setTextContent( recentRun.getDuration() );
			// The style attribute holds an inline colour declaration that travels with the element
			// into the XML, as it also does for failures and average_response_time.
			duration.setAttribute( "style", "color: DarkOrange" );
			loadTestItem.appendChild( duration );
			final Element failures = doc.createElement( "failures" );
			failures.setAttribute( "style", "color: Red" );
			failures.setTextContent( recentRun.getFailures() );
			loadTestItem.appendChild( failures );
			final Element tps = doc.createElement( "tps" );
			// The TPS value must not be null, because its text comes from toString.
			tps.setTextContent( recentRun.getTps().toString() );
			loadTestItem.appendChild( tps );
			final Element status = doc.createElement( STATUS_ELEMENT );
			status.setTextContent( recentRun.getStatus() );
			loadTestItem.appendChild( status );
			final Element averageResponseTime = doc.createElement( "average_response_time" );
			averageResponseTime.setAttribute( "style", "color: LightSeaGreen" );
			averageResponseTime.setTextContent( recentRun.getAverageTimeTaken() );
			loadTestItem.appendChild( averageResponseTime );
			final Element targetExecutions = doc.createElement( "target_executions" );
			targetExecutions.setTextContent( recentRun.getTargetExecutions() );
			loadTestItem.appendChild( targetExecutions );
			final Element datetime = doc.createElement( "datetime" );
			// The start time is written with the shared one-line date format from
			// DashboardTileBase, so it looks the same as dates shown elsewhere on the tiles.
			datetime.setTextContent( DashboardTileBase.getOneLineDateFormat().format( recentRun.getStartDateTime() ) );
			loadTestItem.appendChild( datetime );
		} );
		return TestSuiteDataPdfConverter.getStringFromDocument( doc );
	}

	/**
	 * Adds an optional filter caption under the root for each of the "loadtest" and "status"
	 * settings keys. A caption is added only when StringUtils.hasContent accepts the value, so a
	 * missing key adds nothing.
	 */
	protected static void addFilterElements( Document doc, Map<String, String> tileSettings )
	{
		final Element rootElement = getRootElement( doc );

		final String loadTestText = tileSettings.get( LoadUIRecentRunsPdfConverter.LOAD_TEST_ELEMENT );
		if( StringUtils.hasContent( loadTestText ) )
		{
			final Element testSuiteFilter = doc.createElement( LoadUIRecentRunsPdfConverter.LOAD_TEST_ELEMENT );
			// The pattern receives the setting value as its one argument; for example, a value of
			// "Smoke" is inserted where the pattern has its %s.
			testSuiteFilter.setTextContent( String.format( loadTestFilterText, loadTestText ) );
			rootElement.appendChild( testSuiteFilter );
		}
		final String testStatusText = tileSettings.get( LoadUIRecentRunsPdfConverter.STATUS_ELEMENT );
		if( StringUtils.hasContent( testStatusText ) )
		{
			final Element statusFilter = doc.createElement( LoadUIRecentRunsPdfConverter.STATUS_ELEMENT );
			statusFilter.setTextContent( String.format( statusFilterText, testStatusText ) );
			rootElement.appendChild( statusFilter );
		}
	}

}
