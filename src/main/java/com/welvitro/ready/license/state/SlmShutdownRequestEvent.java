package com.welvitro.ready.license.state;

import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * Asks the licence state to shut the licence manager down, as the program exits.
 */
public class SlmShutdownRequestEvent implements ReadyApiMessage {
}
