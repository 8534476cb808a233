package com.eviware.loadui.api.events.command;

import com.eviware.loadui.api.events.LoadUIMessage;
import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * A request to the load engine to change a load test, posted on the event bus.
 */
public interface LoadUICommand extends LoadUIMessage, ReadyApiMessage
{
}
