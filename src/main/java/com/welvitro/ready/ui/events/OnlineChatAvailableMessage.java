/*
 * Marker event posted when the chat page reports that it is ready.
 */
package com.welvitro.ready.ui.events;

import com.welvitro.ready.core.event.ReadyApiMessage;

public class OnlineChatAvailableMessage implements ReadyApiMessage
{
}
