package com.eviware.loadui.api.events;

/**
 * An object whose events can be listened to.
 */
public interface EventFirer
{
	<E> void addEventListener( Class<E> type, EventHandler<? super E> listener );
}
