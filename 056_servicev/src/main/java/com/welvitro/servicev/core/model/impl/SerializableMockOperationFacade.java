/*
 * Stands in for a live mock operation in JSON produced by Jackson, and keeps only the operation's
 * name. The copying constructor reads that name once from a real MockOperation, and getName and
 * setName are the pair Jackson uses to write and read it. Nearly every other interface method
 * returns null, 0 or false or does nothing, and carries @JsonIgnore so it adds no property to the
 * output. SerializableMockResultFacade builds one of these when it copies a non-null result.
 */
package com.welvitro.servicev.core.model.impl;

import com.eviware.soapui.impl.wsdl.mock.dispatch.MockOperationDispatcher;
import com.eviware.soapui.impl.wsdl.mock.dispatch.ParameterDispatcherContext;
import com.eviware.soapui.impl.wsdl.mock.dispatch.ParameterRuleEngine;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.TestAssertionRegistry;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockRequest;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.AssertionsListener;
import com.eviware.soapui.model.testsuite.TestAssertion;
import com.eviware.soapui.model.testsuite.TestStep;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

public class SerializableMockOperationFacade implements MockOperation
{
	/**
	 * The only state held here. It is null when the facade was built from a null operation, or by
	 * the no-argument constructor before setName runs.
	 */
	private String name;

	/**
	 * No-argument construction lets Jackson create an empty instance while reading JSON and then
	 * fill the name through setName.
	 */
	protected SerializableMockOperationFacade()
	{

	}

	public SerializableMockOperationFacade( MockOperation mockOperation )
	{
		// A null operation leaves name null instead of failing, so a result without an operation
		// can still be copied.
		if( mockOperation != null )
			this.name = mockOperation.getName();
	}

	/**
	 * No link to a service is kept, so callers that go from the operation to its service get null.
	 */
	@Override
	@JsonIgnore
	public GenericMockService getMockService()
	{
		return null;
	}

	/**
	 * Reports zero responses, and the lookups below return null for any index or name, so code
	 * walking the responses through this object finds none.
	 */
	@JsonIgnore
	public int getMockResponseCount()
	{
		return 0;
	}

	@JsonIgnore
	public GenericMockResponse getMockResponseAt( int index )
	{
		return null;
	}

	@JsonIgnore
	public GenericMockResponse getMockResponseByName( String name )
	{
		return null;
	}

	@JsonIgnore
	public GenericMockResponse addNewMockResponse( String responseName )
	{
		return null;
	}

	@JsonIgnore
	public Operation getOperation()
	{
		return null;
	}

	@JsonIgnore
	public String getDispatchStyle()
	{
		return null;
	}

	/**
	 * Accepts a style but changes nothing: getDispatchStyle still returns null afterwards, and no
	 * dispatcher comes back.
	 */
	@JsonIgnore
	public MockOperationDispatcher setDispatchStyle( String dispatchStyle )
	{
		return null;
	}

	@JsonIgnore
	@Override
	public String getDefaultResponse()
	{
		return null;
	}

	@JsonIgnore
	public boolean isRouteEnabled()
	{
		return false;
	}

	@JsonIgnore
	public void setRouteEnabled( boolean routeEnabled )
	{

	}

	@JsonIgnore
	public String getRouteScript()
	{
		return null;
	}

	public boolean isConditionalRoutingEnabled()
	{
		return false;
	}

	@JsonIgnore
	public void setRouteScript( String script )
	{

	}

	@JsonIgnore
	public boolean shouldRoute( MockRequest request )
	{
		return false;
	}

	public void setConditionalRoutingEnabled( boolean conditionalRoutingEnabled )
	{

	}

	@JsonIgnore
	public boolean isSaveRoutedResponse()
	{
		return false;
	}

	@JsonIgnore
	public void setSaveRoutedResponse( boolean saveRoutedResponse )
	{

	}

	@JsonIgnore
	@Override
	public void setDefaultResponse( String defaultResponse )
	{

	}

	@JsonIgnore
	public MockOperationDispatcher getDispatcher()
	{
		return null;
	}

	@JsonIgnore
	public MockResult getLastMockResult()
	{
		return null;
	}

	/**
	 * Returns null rather than an empty list, so callers iterating the responses must check for
	 * null first.
	 */
	@JsonIgnore
	@Override
	public List getMockResponses()
	{
		return null;
	}

	@JsonIgnore
	public void removeMockResponse( GenericMockResponse response )
	{

	}

	@JsonIgnore
	public void addResponseFromResult( MockResult result )
	{

	}

	@JsonIgnore
	public String getScript()
	{
		return null;
	}

	@JsonIgnore
	public void setScript( String script )
	{

	}

	@JsonIgnore
	public String getDispatchXPath()
	{
		return null;
	}

	@JsonIgnore
	public void setDispatchXPath( String dispatchXPath )
	{

	}

	@JsonIgnore
	public String getScriptHelpUrl()
	{
		return null;
	}

	@JsonIgnore
	@Override
	public void setMockResultRoutedOperation( MockResult result )
	{

	}

	@JsonIgnore
	public ParameterRuleEngine getParameterRuleEngine( ParameterDispatcherContext context )
	{
		return null;
	}

	@JsonIgnore
	public TestAssertion addAssertion( String label )
	{
		return null;
	}

	@JsonIgnore
	public void addAssertionsListener( AssertionsListener listener )
	{

	}

	@JsonIgnore
	public int getAssertionCount()
	{
		return 0;
	}

	@JsonIgnore
	public TestAssertion getAssertionAt( int index )
	{
		return null;
	}

	@JsonIgnore
	public void removeAssertionsListener( AssertionsListener listener )
	{

	}

	@JsonIgnore
	public void removeAssertion( TestAssertion assertion )
	{

	}

	/**
	 * The Assertable methods from here on report no assertions: counts are zero, lookups and
	 * status are null, and add, move and clone return null without storing anything.
	 */
	@JsonIgnore
	public Assertable.AssertionStatus getAssertionStatus()
	{
		return null;
	}

	@JsonIgnore
	public String getAssertableContentAsXml()
	{
		return null;
	}

	@JsonIgnore
	public String getAssertableContent()
	{
		return null;
	}

	@JsonIgnore
	public String getDefaultAssertableContent()
	{
		return null;
	}

	@JsonIgnore
	public TestAssertionRegistry.AssertableType getAssertableType()
	{
		return null;
	}

	@JsonIgnore
	public List<TestAssertion> getAssertionList()
	{
		return null;
	}

	@JsonIgnore
	public TestAssertion getAssertionByName( String name )
	{
		return null;
	}

	@JsonIgnore
	public ModelItem getModelItem()
	{
		return null;
	}

	@JsonIgnore
	public TestStep getTestStep()
	{
		return null;
	}

	@JsonIgnore
	public Interface getInterface()
	{
		return null;
	}

	@JsonIgnore
	public TestAssertion cloneAssertion( TestAssertion source, String name )
	{
		return null;
	}

	@JsonIgnore
	public Map<String, TestAssertion> getAssertions()
	{
		return null;
	}

	@JsonIgnore
	public TestAssertion moveAssertion( int ix, int offset )
	{
		return null;
	}

	/**
	 * Apart from conditionalRoutingEnabled, this getter and setName form the only serialized
	 * property, so the name is all that survives a write and read cycle.
	 */
	@Override
	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	/**
	 * The source operation's id is not copied, so getId is null even when the operation it came
	 * from had one.
	 */
	@JsonIgnore
	@Override
	public String getId()
	{
		return null;
	}

	@JsonIgnore
	public ImageIcon getIcon()
	{
		return null;
	}

	@JsonIgnore
	@Override
	public String getDescription()
	{
		return null;
	}

	@JsonIgnore
	public Settings getSettings()
	{
		return null;
	}

	@JsonIgnore
	public List<? extends ModelItem> getChildren()
	{
		return null;
	}

	@JsonIgnore
	public ModelItem getParent()
	{
		return null;
	}

	/**
	 * Listener registration is accepted and dropped, and setName fires no events, so no listener
	 * is ever called.
	 */
	@JsonIgnore
	public void addPropertyChangeListener( String s, PropertyChangeListener propertyChangeListener )
	{

	}

	@JsonIgnore
	public void addPropertyChangeListener( PropertyChangeListener propertyChangeListener )
	{

	}

	@JsonIgnore
	public void removePropertyChangeListener( PropertyChangeListener propertyChangeListener )
	{

	}

	@JsonIgnore
	public void removePropertyChangeListener( String s, PropertyChangeListener propertyChangeListener )
	{

	}

	/**
	 * Holds no resources, so release has nothing to free.
	 */
	@JsonIgnore
	public void release()
	{

	}
}
