package com.welvitro.ready.license.slm.tokens;

import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * Posted when the token manager shuts down as the program exits.
 */
public class SlmShutdownEvent implements ReadyApiMessage {
}
