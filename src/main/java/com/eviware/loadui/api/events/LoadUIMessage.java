package com.eviware.loadui.api.events;

/**
 * A message that the load screens and the load engine exchange.
 */
public interface LoadUIMessage
{
}
