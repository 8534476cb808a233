/*
 * Builds the XML document that describes service virtualization items for PDF export, and returns
 * it as a string. It takes the root element, adds the base class's common elements for the
 * SERVICE_V module, and adds the tile icon. It then appends one virt element per item, holding its
 * name, display status, location and port. Serialization is delegated to
 * TestSuiteDataPdfConverter.getStringFromDocument.
 */
package com.welvitro.ready.dashboard.tiles.servicev;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.module.ModuleType;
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

class ServiceVTilePdfConverter extends PdfConverterBase
{
	private static final MessageSupport messages = MessageSupport.getMessages( ServiceVTilePdfConverter.class );
	private static final String SERVICEV_ELEMENT = "virt";
	private static final ImageIcon TILE_ICON = UISupport.createImageIcon( "/service-v.png" );

	static String recentDataToXml( List<ServiceVTileModelItem> data, Map<String, String> tileSettings )
	{
		final DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = null;
		try
		{
			docBuilder = docFactory.newDocumentBuilder();
		}
		catch( ParserConfigurationException e )
		{
			SoapUI.logError( e, messages.get( "ServiceVTileConverter.XmlCreate.Error" ) );
		}
		final Document doc = docBuilder.newDocument();
		final Element rootElement = getRootElement( doc );
		addCommonElements( doc, tileSettings, ModuleType.SERVICE_V );
		addIconElement( doc, TILE_ICON );

		// Each item becomes one virt element with four children in a fixed order. The local
		// variables here hold the name, status, location and port elements, whatever their names
		// say. An empty list produces a document with no virt elements.
		data.forEach( ( virt ) -> {
			final Element loadTestItem = doc.createElement( SERVICEV_ELEMENT );
			rootElement.appendChild( loadTestItem );
			final Element loadTestElement = doc.createElement( "virt_name" );
			loadTestElement.setTextContent( virt.getVirtName() );
			loadTestItem.appendChild( loadTestElement );
			final Element projectName = doc.createElement( "status" );
			projectName.setTextContent( getDisplayStatusName( virt ) );
			loadTestItem.appendChild( projectName );
			final Element numberVUs = doc.createElement( "location" );
			numberVUs.setTextContent( virt.getLocation() );
			loadTestItem.appendChild( numberVUs );
			final Element timeTaken = doc.createElement( "port" );
			timeTaken.setTextContent( virt.getPort() );
			loadTestItem.appendChild( timeTaken );
		} );
		return TestSuiteDataPdfConverter.getStringFromDocument( doc );
	}

	/**
	 * Joins the status and its run time into one label. For example, a status whose toString gives
	 * "RUNNING" and a run time of "00:05:12" produce "RUNNING (00:05:12)". The status must not be
	 * null, because toString is called on it; a null run time is printed as "null" by %s.
	 */
	static String getDisplayStatusName( ServiceVTileModelItem virtItem )
	{
		return String.format( "%s (%s)", virtItem.getStatus().toString(), virtItem.getRunTime() );
	}

}
