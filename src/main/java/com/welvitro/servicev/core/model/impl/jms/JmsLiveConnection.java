/*
 * Bundles what one open JMS endpoint needs: the session, an optional consumer and producer, the
 * endpoint settings, and the holder that owns the underlying connection. All fields are final and
 * set once in the constructor. release hands the closing to the holder's closeAll.
 */
package com.welvitro.servicev.core.model.impl.jms;

import com.eviware.soapui.impl.wsdl.submit.transports.jms.JMSConnectionHolder;
import com.eviware.soapui.impl.wsdl.submit.transports.jms.JMSEndpoint;
import com.eviware.soapui.model.Releasable;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;

@Immutable
public class JmsLiveConnection implements Releasable
{

//--------------------------------------------------------------------------------------------------------------------
// Fields
//--------------------------------------------------------------------------------------------------------------------
	@Nullable
	private final MessageConsumer consumer;
	@Nullable
	private final MessageProducer producer;
	private final Session session;
	private final JMSEndpoint endpoint;

	private final JMSConnectionHolder connectionHolder;

//--------------------------------------------------------------------------------------------------------------------
// Constructor
//--------------------------------------------------------------------------------------------------------------------

	public JmsLiveConnection(
			@Nullable MessageProducer producer,
			@Nullable MessageConsumer consumer,
			JMSConnectionHolder connectionHolder,
			JMSEndpoint endpoint,
			Session session
	)
	{

		// Either side may be missing, for a receive-only or send-only endpoint, but not both; two
		// nulls throw IllegalArgumentException.
		Preconditions.checkArgument( atLeastOneNonNull( producer , consumer ) );

		this.producer = producer;
		this.consumer = consumer;
		this.session = session;
		this.connectionHolder = connectionHolder;
		this.endpoint = endpoint;
	}

//--------------------------------------------------------------------------------------------------------------------
// Methods
//--------------------------------------------------------------------------------------------------------------------

	private static boolean atLeastOneNonNull( Object first , Object second )
	{
		if( first == null && second == null )
			return false;
		return true;
	}

	public Session getSession()
	{
		return session;
	}

	public JMSEndpoint getEndpoint()
	{
		return endpoint;
	}

	public JMSConnectionHolder getConnectionHolder()
	{
		return connectionHolder;
	}

	/**
	 * Null when the connection was built without a consumer, as JmsConnectionManager does when the
	 * receive name is "-".
	 */
	public MessageConsumer getConsumer()
	{
		return consumer;
	}

	/**
	 * Null when the connection was built without a producer, as JmsConnectionManager does when the
	 * send name is "-".
	 */
	public MessageProducer getProducer()
	{
		return producer;
	}

	@Override
	public void release()
	{
		// The consumer and producer are not closed one by one here. Closing is left to the holder,
		// the same one JmsConnectionManager created for this connection.
		connectionHolder.closeAll();
	}
}
