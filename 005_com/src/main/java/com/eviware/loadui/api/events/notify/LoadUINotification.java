package com.eviware.loadui.api.events.notify;

import com.eviware.loadui.api.events.LoadUIMessage;

/**
 * Adds no members; it only marks a LoadUIMessage as a notification.
 */
public interface LoadUINotification extends LoadUIMessage
{
}
