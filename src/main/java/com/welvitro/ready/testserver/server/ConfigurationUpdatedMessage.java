package com.welvitro.ready.testserver.server;

import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * Posted on the event bus after the server configuration changed, so that the security policy
 * and the allowed file paths reload it.
 */
public class ConfigurationUpdatedMessage implements ReadyApiMessage {
}
