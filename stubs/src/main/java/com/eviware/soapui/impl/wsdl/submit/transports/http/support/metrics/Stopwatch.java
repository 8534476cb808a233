// Stand-in for the functional-test platform's request timer (no part holds the platform).
package com.eviware.soapui.impl.wsdl.submit.transports.http.support.metrics;

public class Stopwatch {
    private long start;
    private long duration;

    public void start() {
        start = System.nanoTime();
    }

    public void stop() {
        duration = (System.nanoTime() - start) / 1_000_000;
    }

    /** Milliseconds between start and stop. */
    public long getDuration() {
        return duration;
    }
}
