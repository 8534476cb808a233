package com.eviware.loadui.api.component;

import com.eviware.loadui.api.events.EventFirer;
import com.eviware.loadui.api.property.Property;
import com.eviware.loadui.api.terminal.InputTerminal;
import com.eviware.loadui.api.terminal.OutputTerminal;
import com.eviware.loadui.api.terminal.TerminalMessage;

import java.util.concurrent.ScheduledExecutorService;

/**
 * What the engine gives a load component: its properties, terminals and executor. It fires a
 * PropertyEvent for each property value change.
 */
public interface ComponentContext extends EventFirer
{
	<T> Property<T> createProperty( String key, Class<T> type, Object defaultValue );

	InputTerminal createInput( String name );

	OutputTerminal createOutput( String name );

	TerminalMessage newMessage();

	void send( OutputTerminal terminal, TerminalMessage message );

	ScheduledExecutorService getExecutor();
}
