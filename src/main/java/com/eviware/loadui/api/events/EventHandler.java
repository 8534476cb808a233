package com.eviware.loadui.api.events;

public interface EventHandler<E>
{
	void handleEvent( E event );
}
