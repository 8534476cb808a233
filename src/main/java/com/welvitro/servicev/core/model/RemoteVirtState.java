/*
 * Holds the live state of one deployed virt: its identity and descriptive fields, a property map,
 * request and response counters, a running flag with a start time, assertion summaries, data
 * source statuses by name, and tags. The counters and the flag are atomics. Changes to the running
 * state and reads of the elapsed time lock on the running object, so the flag and the start time
 * are seen together. setRunningAndResetTimerAndCounter is the path that records a start. The
 * property and data source maps are plain HashMaps.
 */
package com.welvitro.servicev.core.model;

import com.eviware.soapui.ready.virt.datasource.impl.DataSourceStatus;
import com.eviware.soapui.support.TimeUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.welvitro.servicev.core.model.impl.MutableAssertionSummaryContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.concurrent.GuardedBy;

public class RemoteVirtState {

    private String virtID;
    private String title;
    private String description;
    private String virtType;
    private final Map<String, String> virtPropertiesMap = new HashMap<>();
    /**
     * Written under the running monitor when a start is recorded; calculateTime reads it under the
     * same monitor.
     */
    @GuardedBy("running")
    private final AtomicLong startTime = new AtomicLong(0L);
    private final AtomicBoolean running = new AtomicBoolean(false);
    private final AtomicLong received = new AtomicLong(0L);
    private final AtomicLong sent = new AtomicLong(0L);
    private final AtomicLong errors = new AtomicLong(0L);
    private MutableAssertionSummaryContainer virtAssertionsSummary = new MutableAssertionSummaryContainer();
    private Map<String, DataSourceStatus> dataSourceStatusMap = new HashMap<>();

    private List<DeploymentTag> tags = new ArrayList<>();

    protected RemoteVirtState() {
    }

    public RemoteVirtState(String virtID) {
        this.virtID = virtID;
    }

    @JsonProperty
    public long getStartTime() {
        return startTime.get();
    }

    @JsonProperty
    public void setStartTime(long startTime) {
        this.startTime.set(startTime);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isRunning() {
        return running.get();
    }

    protected void setRunning(boolean running) {
        // Locks the same monitor as the transition below, so a plain set cannot fall between its
        // compareAndSet and its reset.
        synchronized (this.running) {
            this.running.set(running);
        }
    }

    public void setRunningAndResetTimerAndCounter(boolean running) {
        synchronized (this.running) {
            // compareAndSet succeeds only on a real change of state. Calling with true while
            // already running fails, and the original start time and counters are kept. Only a
            // false-to-true change resets the timer and counters; a true-to-false change just
            // clears the flag.
            boolean statusUpdated = this.running.compareAndSet(!running, running);
            if (statusUpdated && running) {
                long startTime = System.currentTimeMillis();
                this.startTime.set(startTime);
                // Clears only received and sent; errors is left as it is.
                this.resetSentReceivedCounters();
            }
        }
    }

    public long getReceived() {
        return received.get();
    }

    public long getSent() {
        return sent.get();
    }

    public long getErrors() {
        return errors.get();
    }

    public String getVirtID() {
        return virtID;
    }

    public String getProperty(String name) {
        return virtPropertiesMap.get(name);
    }

    public void setProperty(String name, String value) {
        virtPropertiesMap.put(name, value);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVirtType() {
        return virtType;
    }

    public void setVirtType(String virtType) {
        this.virtType = virtType;
    }

    public MutableAssertionSummaryContainer getVirtAssertionsSummary() {
        return virtAssertionsSummary;
    }

    /**
     * Returns the live internal map, so callers' changes alter this state directly.
     */
    public Map<String, String> getVirtPropertiesMap() {
        return virtPropertiesMap;
    }

    @JsonIgnore
    public String getTime() {
        // Elapsed time since the recorded start while running, otherwise a zero duration.
        return calculateTime();
    }

    @JsonIgnore
    public void addRequest() {
        received.incrementAndGet();
    }

    @JsonIgnore
    public void addResponse() {
        sent.incrementAndGet();
    }

    @JsonIgnore
    private void resetSentReceivedCounters() {
        received.set(0L);
        sent.set(0L);
    }

    @JsonIgnore
    private String calculateTime() {
        synchronized (this.running) {
            if (this.running.get()) {
                long startTime = this.startTime.get();
                long currentTime = System.currentTimeMillis();
                return TimeUtils.formatTimeDuration(startTime, currentTime);
            }
        }
        // A stopped virt always reports formatTimeDuration(0, 0), whatever its last start time
        // was.
        return TimeUtils.formatTimeDuration(0, 0);
    }


    public void addDataSourceStatus(DataSourceStatus dataSourceStatus) {
        // Statuses are keyed by data source name, so a later status with the same name replaces
        // the earlier one.
        dataSourceStatusMap.put(dataSourceStatus.getName(), dataSourceStatus);

    }

    /**
     * Returns the live internal map, not a copy.
     */
    public Map<String, DataSourceStatus> getDataSourceStatuses() {
        return dataSourceStatusMap;
    }

    public List<DeploymentTag> getTags() {
        // Returns the list itself; setTags replaces it wholesale.
        return tags;
    }

    public void setTags(List<DeploymentTag> tags) {
        this.tags = tags;
    }
}
