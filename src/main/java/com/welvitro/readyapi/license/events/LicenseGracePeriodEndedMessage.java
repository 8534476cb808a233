package com.welvitro.readyapi.license.events;

import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * Posted when the time that a server may run without its license is over.
 */
public class LicenseGracePeriodEndedMessage implements ReadyApiMessage {
}
