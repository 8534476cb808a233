package com.welvitro.ready.history;

import com.welvitro.ready.core.event.ReadyApiMessage;

import java.util.List;

/**
 * Posted after a test run with its differences from the baseline run.
 */
public class AfterTestRunMessage implements ReadyApiMessage {
    private final Object source;
    private final boolean comparedWithBaseline;
    private final List<?> diffs;
    private final boolean save;

    public AfterTestRunMessage(Object source, boolean comparedWithBaseline, List<?> diffs, boolean save) {
        this.source = source;
        this.comparedWithBaseline = comparedWithBaseline;
        this.diffs = diffs;
        this.save = save;
    }

    public Object getSource() {
        return source;
    }

    public boolean isComparedWithBaseline() {
        return comparedWithBaseline;
    }

    public List<?> getDiffs() {
        return diffs;
    }
}
