package com.eviware.loadui.api.events.notify;

import com.eviware.loadui.api.events.LoadUIMessage;
import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * Adds no members; it only marks a LoadUIMessage as a notification that travels on the event bus.
 */
public interface LoadUINotification extends LoadUIMessage, ReadyApiMessage
{
}
