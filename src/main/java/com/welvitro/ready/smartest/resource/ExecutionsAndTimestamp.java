/*
 * Mutable pair of an execution count and a millisecond timestamp; its setters let callers update
 * one instance in place.
 */
package com.welvitro.ready.smartest.resource;

public class ExecutionsAndTimestamp {
    private int executions;
    private long timestamp;

    public ExecutionsAndTimestamp(int executions, long timestamp) {
        this.executions = executions;
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getExecutions() {
        return executions;
    }

    public void setExecutions(int executions) {
        this.executions = executions;
    }
}
