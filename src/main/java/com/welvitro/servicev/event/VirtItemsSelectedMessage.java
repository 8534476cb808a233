package com.welvitro.servicev.event;

import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * Posted when the user selects virts in a virt list; toolbars then enable the actions that fit.
 */
public class VirtItemsSelectedMessage implements ReadyApiMessage {
}
