package com.welvitro.ready.actions.transactionlog;

import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * Posted when an entry of a transaction log is selected; the module's content providers show it.
 */
public class LogItemSelectedMessage implements ReadyApiMessage {
    private final Object logItem;

    public LogItemSelectedMessage(Object logItem) {
        this.logItem = logItem;
    }

    public Object getLogItem() {
        return logItem;
    }
}
