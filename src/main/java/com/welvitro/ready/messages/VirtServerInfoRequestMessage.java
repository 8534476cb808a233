package com.welvitro.ready.messages;

import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * Asks for the virt servers known now; the answer is an AvailableVirtServersMessage.
 */
public class VirtServerInfoRequestMessage implements ReadyApiMessage {
}
