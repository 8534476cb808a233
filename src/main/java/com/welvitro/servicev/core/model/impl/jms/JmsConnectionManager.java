/*
 * Opens and tracks JMS sessions, with their consumers and producers, for a JMS mock service.
 * Factory keeps one manager per mock service in a Guava loading cache, so every caller asking for
 * the same service shares that manager and its list of live connections. createConnection finds a
 * Hermes session through the service's project, builds a connection holder and records the
 * resulting JmsLiveConnection. release closes each recorded connection and empties the list.
 */
package com.welvitro.servicev.core.model.impl.jms;

import com.eviware.soapui.impl.wsdl.submit.transports.jms.JMSConnectionHolder;
import com.eviware.soapui.impl.wsdl.submit.transports.jms.JMSEndpoint;
import com.eviware.soapui.impl.wsdl.submit.transports.jms.util.HermesUtils;
import com.eviware.soapui.model.Releasable;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.welvitro.servicev.core.model.impl.JmsMockService;

import hermes.Hermes;

import java.util.List;
import java.util.Objects;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JmsConnectionManager implements Releasable
{

//--------------------------------------------------------------------------------------------------------------------
// Nested classes
//--------------------------------------------------------------------------------------------------------------------

	public static class Factory
	{
		/**
		 * Loads a new manager the first time a service is requested and returns the cached one
		 * after that. No size or expiry limit is set, so entries stay for the life of the factory.
		 * concurrencyLevel(2) is only a sizing hint for concurrent updates.
		 */
		LoadingCache<JmsMockService, JmsConnectionManager> cache = CacheBuilder.newBuilder()
				.concurrencyLevel( 2 ).build( new CacheLoader<JmsMockService, JmsConnectionManager>()
				{
					@SuppressWarnings( "NullableProblems" )
					@Override
					public JmsConnectionManager load( JmsMockService key ) throws Exception
					{
						return new JmsConnectionManager( key );
					}
				} );
		private static Factory instance;

//--------------------------------------------------------------------------------------------------------------------
// Methods
//--------------------------------------------------------------------------------------------------------------------

		public static synchronized Factory getInstance()
		{
			// getInstance is synchronized, so two threads calling it for the first time at once
			// cannot create two factories and with them two separate caches.
			if( instance == null )
				instance = new Factory();

			return instance;
		}

		public JmsConnectionManager getJmsConnectionManager( JmsMockService mockService )
		{
			// getUnchecked rethrows a loader failure as an unchecked exception instead of a
			// checked ExecutionException.
			return cache.getUnchecked( mockService );
		}
	}

//--------------------------------------------------------------------------------------------------------------------
// Fields
//--------------------------------------------------------------------------------------------------------------------

	private final Logger log = LoggerFactory.getLogger( JmsVirtEngine.class );
	/**
	 * Holds each live connection this manager has handed out since the last release.
	 */
	private final List<JmsLiveConnection> connections;
	private JmsMockService mockService;

//--------------------------------------------------------------------------------------------------------------------
// Constructor
//--------------------------------------------------------------------------------------------------------------------

	private JmsConnectionManager( JmsMockService mockService )
	{
		this.mockService = mockService;
		connections = Lists.newArrayList();
	}

//--------------------------------------------------------------------------------------------------------------------
// Methods
//--------------------------------------------------------------------------------------------------------------------

	public JmsLiveConnection createConnection( JMSEndpoint endpoint )
	{
		// A null endpoint, a failed holder lookup, or a naming or JMS error all give null, so
		// callers must check the result.
		if( endpoint == null )
			return null;

		JMSConnectionHolder connectionHolder = null;
		JmsLiveConnection jmsLiveConnection = null;
		try
		{
			connectionHolder = getJmsConnectionHolderFor( endpoint );

			if( connectionHolder == null )
				return null;

			connectionHolder.createConnection();
			Session session = connectionHolder.getSession();

			// "-" marks a disabled receive or send destination
			MessageConsumer consumer = null;
			String receive = endpoint.getReceive();
			// Objects.equals also takes a null receive name without throwing. A null name is not
			// treated as disabled and goes on to the destination lookup.
			if( !Objects.equals( receive, "-" ) )
			{
				consumer = session.createConsumer(
						endpoint.getReceiveType() == JMSEndpoint.DestinationType.TOPIC ?
								( Destination )connectionHolder.getTopic( receive ) :
								( Destination )connectionHolder.getQueue( receive )
				);
			}

			MessageProducer producer = null;
			String send = endpoint.getSend();
			if( !Objects.equals( send, "-" ) )
			{
				producer = session.createProducer(
						endpoint.getSendType() == JMSEndpoint.DestinationType.TOPIC ?
								( Destination )connectionHolder.getTopic( send ) :
								( Destination )connectionHolder.getQueue( send )
				);
			}

			// If both names were "-", producer and consumer are both null, and this constructor
			// throws IllegalArgumentException. That exception escapes this method uncaught instead
			// of turning into a null return.
			jmsLiveConnection = new JmsLiveConnection( producer, consumer, connectionHolder, endpoint,
					session );

			// Only connections that reach this point are tracked, and so later closed by release.
			connections.add( jmsLiveConnection );

			return jmsLiveConnection;

		}
		catch( NamingException | JMSException e )
		{
			log.error( "Unable to create connection", e );
			return null;
		}
		finally
		{
			// A holder that did not end up in a tracked live connection is closed here.
			if( jmsLiveConnection == null && connectionHolder != null )
				connectionHolder.closeAll();
		}
	}

	private JMSConnectionHolder getJmsConnectionHolderFor( JMSEndpoint endpoint )
	{
		try
		{
			// The Hermes session is looked up by the endpoint's session name within the mock
			// service's project.
			Hermes hermes = HermesUtils.getHermes( mockService.getProject(), endpoint.getSessionName() );
			return new JMSConnectionHolder( endpoint, hermes, false, null );
		}
		catch( NamingException e )
		{
			log.error( "Unable to create Connection", e );
			return null;
		}
	}

	@Override
	public void release()
	{
		// After release the manager stays usable and stays in the factory cache, so later
		// createConnection calls start filling a new list.
		for( JmsLiveConnection connection : connections )
		{
			connection.release();
		}
		connections.clear();

	}

	public List<JmsLiveConnection> getConnections()
	{
		return ImmutableList.copyOf( connections );
	}
}
