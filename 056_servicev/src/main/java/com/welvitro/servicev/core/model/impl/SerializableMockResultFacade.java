/*
 * Copies the parts of a mock result that should survive JSON serialization into plain fields, and
 * wraps the result's request, response and operation in their serializable facades. Jackson picks
 * the concrete class from the type property: "JMS" maps to JmsMockResultFacade, and this class is
 * built through the type-taking creator. Members marked @JsonIgnore give fixed empty answers and
 * are not written.
 */
package com.welvitro.servicev.core.model.impl;

import com.eviware.soapui.impl.wsdl.mock.WsdlMockResult;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.mock.GenericMockRequest;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockResponse;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.ready.virt.VirtAssertionResult;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.support.types.StringToStringsMap;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.welvitro.servicev.core.model.SerializableMockRequestFacade;
import com.welvitro.servicev.core.model.SerializableMockResponseFacade;
import com.welvitro.servicev.core.model.jms.JmsMockResultFacade;

import java.io.IOException;
import java.util.List;

@JsonTypeInfo( use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type", visible = true )
@JsonSubTypes( { @JsonSubTypes.Type( value = JmsMockResultFacade.class, name = "JMS" ) } )
public class SerializableMockResultFacade implements MockResult<GenericMockRequest, GenericMockResponse>
{
	@SuppressWarnings( "WeakerAccess" )
	public static final String FACADE_TYPE_SOAP_REST = "SOAP/REST";

	private SerializableMockRequestFacade mockRequest;
	private SerializableMockResponseFacade mockResponse;
	private SerializableMockOperationFacade mockOperation;
	private long timeStamp;
	private boolean wsdlResult;
	private List<VirtAssertionResult> assertionResults;
	private int statusCode;
	// Keeps the SOAP/REST default for results built from a live MockResult. The JSON constructor
	// replaces it with whatever value Jackson passes in.
	private String type = FACADE_TYPE_SOAP_REST;

	@JsonCreator
	public SerializableMockResultFacade( @JsonProperty( "type" ) String type )
	{
		this.type = type;
	}

	// A null source leaves every field at its default: request, response and operation stay null
	// and the type stays SOAP/REST.
	public SerializableMockResultFacade( MockResult mockResult )
	{
		if( mockResult != null )
		{
			this.timeStamp = mockResult.getTimestamp();
			this.statusCode = mockResult.getStatusCode();

			// Records whether the source was a WSDL mock result, because that concrete class is
			// lost once only the facade remains.
			this.wsdlResult = mockResult instanceof WsdlMockResult;

			// Keeps the list reference the source returns; this constructor makes no copy of its
			// own.
			this.assertionResults = mockResult.getAssertionResults();

			// The part getters' values go straight to the facade constructors, so these three
			// fields hold facade objects whenever the source result is non-null.
			mockRequest = new SerializableMockRequestFacade( mockResult.getMockRequest() );
			mockResponse = new SerializableMockResponseFacade( mockResult.getMockResponse() );
			mockOperation = new SerializableMockOperationFacade( mockResult.getMockOperation() );
		}
	}

	@Override
	public SerializableMockRequestFacade getMockRequest()
	{
		return mockRequest;
	}

	@JsonIgnore
	@Override
	public StringToStringsMap getResponseHeaders()
	{
		return null;
	}

	@JsonIgnore
	public String getResponseContent()
	{
		return null;
	}

	@Override
	public MockResponse getMockResponse()
	{
		return mockResponse;
	}

	@Override
	public MockOperation getMockOperation()
	{
		return mockOperation;
	}

	@JsonIgnore
	public ActionList getActions()
	{
		return null;
	}

	@JsonIgnore
	@Override
	public long getTimeTaken()
	{
		// Timing is not copied, so a deserialized result always reports zero time taken.
		return 0;
	}

	@JsonIgnore
	public void setTimeTaken( long timeTaken )
	{

	}

	@Override
	public long getTimestamp()
	{
		return timeStamp;
	}

	public void setTimestamp( long timeStamp )
	{
		this.timeStamp = timeStamp;
	}

	@JsonIgnore
	@Override
	public void finish()
	{

	}

	@JsonIgnore
	public byte[] getRawResponseData()
	{
		// Returns a fresh empty array on every call, never null.
		return new byte[ 0 ];
	}

	@JsonIgnore
	public void addHeader( String headerName, String headerValue )
	{

	}

	@JsonIgnore
	public boolean isCommitted()
	{
		return false;
	}

	@JsonIgnore
	public void setResponseContent( String content )
	{

	}

	@JsonIgnore
	public void setContentType( String mediaType )
	{

	}

	@JsonIgnore
	public void writeRawResponseData( byte[] rawData ) throws IOException
	{

	}

	@Override
	public List<VirtAssertionResult> getAssertionResults()
	{
		return assertionResults;
	}

	@JsonIgnore
	public MessageExchange getMessageExchange()
	{
		return null;
	}

	@JsonIgnore
	public void setMessageExchange( MessageExchange messageExchange )
	{

	}

	@Override
	public int getStatusCode()
	{
		return statusCode;
	}

	@JsonIgnore
	public void addAssertionResult( VirtAssertionResult assertionResult )
	{

	}

	public boolean isWsdlResult()
	{
		return wsdlResult;
	}
}
