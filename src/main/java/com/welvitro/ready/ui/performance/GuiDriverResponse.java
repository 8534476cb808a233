package com.welvitro.ready.ui.performance;

import java.io.Serializable;

/**
 * The answer of a GUI driver call: how long it took in milliseconds, the target's id and name, and
 * the error if the call failed.
 */
public class GuiDriverResponse implements Serializable {
    private final long time;
    private final String modelItemId;
    private final String modelItemName;
    private final Throwable error;

    public GuiDriverResponse(long time, String modelItemId, String modelItemName, Throwable error) {
        this.time = time;
        this.modelItemId = modelItemId;
        this.modelItemName = modelItemName;
        this.error = error;
    }

    public long getTime() {
        return time;
    }

    public String getModelItemId() {
        return modelItemId;
    }

    public String getModelItemName() {
        return modelItemName;
    }

    public Throwable getError() {
        return error;
    }
}
