/*
 * Event message that carries a count and always reports the type "SERVER_CLEANUP".
 */
package com.welvitro.ready.testserver.resource.execution;

import com.welvitro.ready.core.event.ReadyApiMessage;

public class ServerCleanUpMessage implements ReadyApiMessage {

    private final static String DEFAULT_EVENT_TYPE = "SERVER_CLEANUP";
    private final long count;

    public ServerCleanUpMessage(long count) {
        this.count = count;
    }

    public long getCount() {
        return count;
    }

    @Override
    public String getMessageType() {
        return DEFAULT_EVENT_TYPE;
    }

}
