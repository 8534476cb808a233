/*
 * Holds one test run's history record as a mutable bean created by the implicit no-arg
 * constructor: each field is written by its setter and read back by its getter, with no checks or
 * derived values. Counts start at 0, flags at false and references at null until set. equals and
 * hashCode use a narrower identity than toString, which prints every field, so entries that print
 * differently can still be equal.
 */
package com.welvitro.ready.db.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Summary of one test run as kept in history: steps and assertions run, configured and failed,
 * plus timing and flags. It implements Serializable without a serialVersionUID, so adding or
 * removing fields changes the computed one, and earlier serialized forms stop reading.
 */
public class TestRunHistoryEntry implements Serializable {
    /**
     * Boxed so an entry can exist without an id. equals treats two null ids as equal.
     */
    private Long id;
    private String modelItemId;
    private String name;
    /**
     * May stay null; equals and hashCode ignore it.
     */
    private TestRunType type;
    /**
     * Counts are independent longs: nothing ties failed to run or run to configured, so a failed
     * count above the run count is accepted.
     */
    private long testStepsFailed;
    /**
     * Stored by reference: setStarted keeps and getStarted returns the caller's Date, so mutating
     * it later changes this entry's equals and hashCode.
     */
    private Date started;
    private long duration;
    private long testStepsRun;
    private long testStepsConfigured;
    private long assertionsRun;
    private long assertionsConfigured;
    private long assertionsFailed;
    private String environment;
    private String stopReason;
    private String executionId;
    private boolean saved;
    private boolean baseline;
    private boolean hasRuns;
    private String projectId;

    public long getTestStepsFailed() {
        return testStepsFailed;
    }

    public void setTestStepsFailed(long testStepsFailed) {
        this.testStepsFailed = testStepsFailed;
    }

    public TestRunType getType() {
        return type;
    }

    public void setType(TestRunType type) {
        this.type = type;
    }

    /**
     * Returns null until setId is called, since the field is a boxed Long.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getModelItemId() {
        return modelItemId;
    }

    public void setModelItemId(String modelItemId) {
        this.modelItemId = modelItemId;
    }

    public Date getStarted() {
        return started;
    }

    public void setStarted(Date started) {
        this.started = started;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getTestStepsRun() {
        return testStepsRun;
    }

    public void setTestStepsRun(long testStepsRun) {
        this.testStepsRun = testStepsRun;
    }

    public long getTestStepsConfigured() {
        return testStepsConfigured;
    }

    public void setTestStepsConfigured(long testStepsConfigured) {
        this.testStepsConfigured = testStepsConfigured;
    }

    public long getAssertionsRun() {
        return assertionsRun;
    }

    public void setAssertionsRun(long assertionsRun) {
        this.assertionsRun = assertionsRun;
    }

    public long getAssertionsConfigured() {
        return assertionsConfigured;
    }

    public void setAssertionsConfigured(long assertionsConfigured) {
        this.assertionsConfigured = assertionsConfigured;
    }

    public long getAssertionsFailed() {
        return assertionsFailed;
    }

    public void setAssertionsFailed(long assertionsFailed) {
        this.assertionsFailed = assertionsFailed;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public String getStopReason() {
        return stopReason;
    }

    public void setStopReason(String stopReason) {
        this.stopReason = stopReason;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExecutionId() {
        return executionId;
    }

    public void setExecutionId(String executionId) {
        this.executionId = executionId;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public boolean isBaseline() {
        return baseline;
    }

    public void setBaseline(boolean baseline) {
        this.baseline = baseline;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is id, modelItemId, name and started. Counts, flags, type, projectId and
        // executionId take no part.
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // entry even when every compared field matches.
        if (o == null || getClass() != o.getClass()) return false;

        TestRunHistoryEntry that = (TestRunHistoryEntry) o;

        // Null-safe on id only: null against null matches, while null against 5 returns false.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        // modelItemId, name and started are dereferenced without null checks, so they must be set
        // before entries are compared.
        if (!modelItemId.equals(that.modelItemId)) return false;
        if (!name.equals(that.name)) return false;
        // Date.equals compares millisecond values, so two distinct Date objects for the same
        // instant are equal.
        return started.equals(that.started);

    }

    @Override
    public int hashCode() {
        // Combines only fields that equals compares, so equal entries share a hash code.
        int result = id != null ? id.hashCode() : 0;
        // Folds with multiplier 31 starting from 0 when id is null; int overflow wraps silently,
        // which leaves the result usable as a hash.
        result = 31 * result + modelItemId.hashCode();
        result = 31 * result + name.hashCode();
        result = 31 * result + started.hashCode();
        return result;
    }

    /**
     * Named hasRuns rather than isHasRuns, so JavaBeans introspection does not see this pair as a
     * readable property.
     */
    public boolean hasRuns() {
        return hasRuns;
    }

    public void setHasRuns(boolean hasRuns) {
        this.hasRuns = hasRuns;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectId() {
        return projectId;
    }

    @Override
    public String toString() {
        // Null strings appear as 'null' inside the quotes, so a null name and the literal text
        // null print alike.
        return "TestRunHistoryEntry{" +
                "id=" + id +
                ", modelItemId='" + modelItemId + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", testStepsFailed=" + testStepsFailed +
                ", started=" + started +
                ", duration=" + duration +
                ", testStepsRun=" + testStepsRun +
                ", testStepsConfigured=" + testStepsConfigured +
                ", assertionsRun=" + assertionsRun +
                ", assertionsConfigured=" + assertionsConfigured +
                ", assertionsFailed=" + assertionsFailed +
                ", environment='" + environment + '\'' +
                ", stopReason='" + stopReason + '\'' +
                ", executionId='" + executionId + '\'' +
                ", saved=" + saved +
                ", baseline=" + baseline +
                ", hasRuns=" + hasRuns +
                ", projectId='" + projectId + '\'' +
                '}';
    }
}
