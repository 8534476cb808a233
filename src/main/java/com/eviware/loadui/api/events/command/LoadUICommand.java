package com.eviware.loadui.api.events.command;

import com.eviware.loadui.api.events.LoadUIMessage;

/**
 * A request to the load engine to change a load test.
 */
public interface LoadUICommand extends LoadUIMessage
{
}
