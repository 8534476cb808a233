// Stand-in for the functional-test platform's request metrics (no part holds the platform).
package com.eviware.soapui.impl.wsdl.submit.transports.http.support.metrics;

public class SoapUIMetrics {
    private final Stopwatch connectTimer = new Stopwatch();
    private final Stopwatch timeToFirstByteTimer = new Stopwatch();
    private final Stopwatch readTimer = new Stopwatch();
    private final Stopwatch totalTimer = new Stopwatch();
    private long timestamp;

    public Stopwatch getConnectTimer() {
        return connectTimer;
    }

    public Stopwatch getTimeToFirstByteTimer() {
        return timeToFirstByteTimer;
    }

    public Stopwatch getReadTimer() {
        return readTimer;
    }

    public Stopwatch getTotalTimer() {
        return totalTimer;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
