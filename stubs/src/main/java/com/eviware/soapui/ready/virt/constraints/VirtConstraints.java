// Stand-in for the functional-test platform's virt constraints (no part holds the platform): how
// slowly a virt answers and when it answers with errors instead.
package com.eviware.soapui.ready.virt.constraints;

import com.eviware.soapui.ready.virt.constraints.error.VirtError;

public class VirtConstraints {

    private long latency;
    private long minApplicationDelay;
    private final VirtError virtError = new VirtError();

    /** Milliseconds added to every answer, as a slow network would. */
    public long getLatency() {
        return latency;
    }

    public void setLatency(long latency) {
        this.latency = latency;
    }

    /** Milliseconds the simulated application takes at least to answer. */
    public long getMinApplicationDelay() {
        return minApplicationDelay;
    }

    public void setMinApplicationDelay(long minApplicationDelay) {
        this.minApplicationDelay = minApplicationDelay;
    }

    public VirtError getVirtError() {
        return virtError;
    }
}
