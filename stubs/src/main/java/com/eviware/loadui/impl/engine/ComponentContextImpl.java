// Stand-in for the load engine's component runtime: holds a component's properties, fires
// their change events and hands each message the component sends to the engine.
package com.eviware.loadui.impl.engine;

import com.eviware.loadui.api.component.ComponentContext;
import com.eviware.loadui.api.events.EventFirer;
import com.eviware.loadui.api.events.EventHandler;
import com.eviware.loadui.api.events.PropertyEvent;
import com.eviware.loadui.api.property.Property;
import com.eviware.loadui.api.terminal.InputTerminal;
import com.eviware.loadui.api.terminal.OutputTerminal;
import com.eviware.loadui.api.terminal.TerminalMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.BiConsumer;

public class ComponentContextImpl implements ComponentContext
{
	private final ScheduledExecutorService executor;
	private final BiConsumer<OutputTerminal, TerminalMessage> sink;
	private final Map<String, PropertyImpl<?>> properties = new ConcurrentHashMap<>();
	private final List<Map.Entry<Class<?>, EventHandler<?>>> listeners = new CopyOnWriteArrayList<>();
	private final Map<String, Terminal> terminals = new ConcurrentHashMap<>();

	public ComponentContextImpl( ScheduledExecutorService executor, BiConsumer<OutputTerminal, TerminalMessage> sink )
	{
		this.executor = executor;
		this.sink = sink;
	}

	@Override
	public <T> Property<T> createProperty( String key, Class<T> type, Object defaultValue )
	{
		PropertyImpl<T> property = new PropertyImpl<>( key, type, convert( type, defaultValue ) );
		properties.put( key, property );
		return property;
	}

	/**
	 * The property of that key, or null.
	 */
	public Property<?> getProperty( String key )
	{
		return properties.get( key );
	}

	@Override
	public <E> void addEventListener( Class<E> type, EventHandler<? super E> listener )
	{
		listeners.add( Map.entry( type, listener ) );
	}

	@SuppressWarnings( "unchecked" )
	private void fireEvent( Object event )
	{
		for( Map.Entry<Class<?>, EventHandler<?>> entry : listeners )
			if( entry.getKey().isInstance( event ) )
				( (EventHandler<Object>)entry.getValue() ).handleEvent( event );
	}

	@Override
	public InputTerminal createInput( String name )
	{
		return terminals.computeIfAbsent( name, Terminal::new );
	}

	@Override
	public OutputTerminal createOutput( String name )
	{
		return terminals.computeIfAbsent( name, Terminal::new );
	}

	/**
	 * The input that the component created under that name, or null.
	 */
	public InputTerminal getInput( String name )
	{
		return terminals.get( name );
	}

	@Override
	public TerminalMessage newMessage()
	{
		return new Message();
	}

	@Override
	public void send( OutputTerminal terminal, TerminalMessage message )
	{
		sink.accept( terminal, message );
	}

	@Override
	public ScheduledExecutorService getExecutor()
	{
		return executor;
	}

	private static Object convert( Class<?> type, Object value )
	{
		if( value == null || type.isInstance( value ) )
			return value;
		String text = String.valueOf( value );
		if( type == Long.class )
			return value instanceof Number ? ( (Number)value ).longValue() : Long.parseLong( text );
		if( type == Integer.class )
			return value instanceof Number ? ( (Number)value ).intValue() : Integer.parseInt( text );
		if( type == Double.class )
			return value instanceof Number ? ( (Number)value ).doubleValue() : Double.parseDouble( text );
		if( type == Boolean.class )
			return Boolean.parseBoolean( text );
		if( type == String.class )
			return text;
		throw new IllegalArgumentException( "Cannot convert " + value + " to " + type.getSimpleName() );
	}

	private class PropertyImpl<T> implements Property<T>
	{
		private final String key;
		private final Class<T> type;
		private volatile T value;

		PropertyImpl( String key, Class<T> type, Object value )
		{
			this.key = key;
			this.type = type;
			this.value = type.cast( value );
		}

		@Override
		public String getKey()
		{
			return key;
		}

		@Override
		public T getValue()
		{
			return value;
		}

		@Override
		public void setValue( Object newValue )
		{
			value = type.cast( convert( type, newValue ) );
			fireEvent( new PropertyEvent( key, PropertyEvent.Event.VALUE ) );
		}

		@Override
		public EventFirer getOwner()
		{
			return ComponentContextImpl.this;
		}
	}

	private static final class Terminal implements InputTerminal, OutputTerminal
	{
		private final String name;

		Terminal( String name )
		{
			this.name = name;
		}

		@Override
		public String toString()
		{
			return name;
		}
	}

	private static final class Message extends HashMap<String, Object> implements TerminalMessage
	{
	}
}
