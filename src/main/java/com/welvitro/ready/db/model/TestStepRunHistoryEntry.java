/*
 * Records one execution of a test step as a plain value object: which step, case, suite and
 * execution it belongs to, its status, start time and duration, the raw request and response
 * bodies with their sizes and headers, the environment, and any messages it produced. Entries are
 * usually assembled through the nested Builder, whose build method copies each collected value
 * into a fresh entry and rejects a missing test step id. Builder.fromTestStepRunHistoryEntry seeds
 * a builder from an existing entry so that a variant can be built from it. The getters return the
 * entry's own arrays, maps and list rather than copies, so changes made through them show up in
 * the entry.
 */
package com.welvitro.ready.db.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields are set only by Builder.build or by the add methods, since there are no setters. An entry
 * made with the public constructor keeps null ids, a null start date and zero sizes.
 */
public class TestStepRunHistoryEntry {
    private long id;
    private String testStepId;
    private String testStepName;
    private String testCaseId;
    private String executionId;
    private String status;
    /**
     * Built from the builder's millisecond time stamp; it stays null for an entry created with the
     * no-arg constructor.
     */
    private Date started;
    private long duration;
    /**
     * Stored separately from requestContent and never checked against its length, so the two can
     * differ.
     */
    private long requestSize;
    private byte[] requestContent;
    private long responseSize;
    private byte[] responseContent;
    /**
     * Maps each header name to its values; one name can carry several values, appended in call
     * order by addRequestHeader.
     */
    private final Map<String, List<String>> requestHeaders = new HashMap<>();
    private final Map<String, List<String>> responseHeaders = new HashMap<>();
    private String environment;
    /**
     * Created in the constructor so that addMessage and equals can use it without a null check.
     */
    private List<TestStepRunMessage> testStepRunMessages;
    private String testSuiteName;
    private String testCaseName;
    private String iconPath;

    public TestStepRunHistoryEntry() {
        testStepRunMessages = new ArrayList<>();
    }

    public long getId() {
        return id;
    }

    public String getTestStepId() {
        return testStepId;
    }

    public String getTestStepName() {
        return testStepName;
    }

    public String getTestCaseId() {
        return testCaseId;
    }

    public String getExecutionId() {
        return executionId;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returns the stored array itself, so writing into it changes this entry's content and its
     * equals and hashCode results.
     */
    public byte[] getRequestContent() {
        return requestContent;
    }

    public byte[] getResponseContent() {
        return responseContent;
    }

    public Map<String, List<String>> getRequestHeaders() {
        return requestHeaders;
    }

    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    public String getEnvironment(){
        return environment;
    }

    public long getRequestSize() {
        return requestSize;
    }

    public long getResponseSize() {
        return responseSize;
    }

    /**
     * Appends in call order; duplicates and null are accepted, as ArrayList allows them.
     */
    public void addMessage(TestStepRunMessage testStepRunMessage){
        testStepRunMessages.add(testStepRunMessage);
    }

    public List<TestStepRunMessage> getTestStepRunMessages() {
        return testStepRunMessages;
    }
    
    /**
     * Compares the ids, step name, status, both bodies by content, the messages and the
     * environment. The id, start time, duration, sizes, headers, icon path and the test case and
     * suite names take no part, so two runs that differ only in those are equal.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TestStepRunHistoryEntry that = (TestStepRunHistoryEntry) o;

        if (testStepId != null ? !testStepId.equals(that.testStepId) : that.testStepId != null) return false;

        if (testStepName != null ? !testStepName.equals(that.testStepName) : that.testStepName != null) return false;

        if (testCaseId != null ? !testCaseId.equals(that.testCaseId) : that.testCaseId != null) return false;

        if (executionId != null ? !executionId.equals(that.executionId) : that.executionId != null) return false;

        if (status != null ? !status.equals(that.status) : that.status != null) return false;

        // Arrays.equals compares byte by byte and treats two null arrays as equal, so a null body
        // matches only another null body.
        if (!Arrays.equals(requestContent, that.requestContent)) return false;

        if (!Arrays.equals(responseContent, that.responseContent)) return false;

        // Relies on both lists being non-null, which the constructor guarantees; the result also
        // depends on TestStepRunMessage.equals.
        if (!(testStepRunMessages.equals(that.testStepRunMessages))) return false;

        return environment != null ? environment.equals(that.environment) : that.environment == null;

    }

    @Override
    public int hashCode() {
        // Combines only fields that equals compares, so equal entries share a hash code.
        int result = 0;
        result = 31 * result + (testStepId != null ? testStepId.hashCode() : 0);
        result = 31 * result + (testStepName != null ? testStepName.hashCode() : 0);
        result = 31 * result + (testCaseId != null ? testCaseId.hashCode() : 0);
        result = 31 * result + (executionId != null ? executionId.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (requestContent != null ? Arrays.hashCode(requestContent) : 0);
        result = 31 * result + (responseContent != null ? Arrays.hashCode(responseContent) : 0);
        result = 31 * result + (environment != null ? environment.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Bodies print as lists of decimal byte values, e.g. a body of "OK" prints as [79, 75].
        // Messages, start time, duration, sizes and icon path are left out.
        return "TestStepRunHistoryEntry{" +
                "id=" + id +
                ", testStepId='" + testStepId + '\'' +
                ", testStepName='" + testStepName + '\'' +
                ", testCaseName='"+ testCaseName + '\'' +
                ", testSuiteName='"+ testSuiteName + '\'' +
                ", testCaseId='" + testCaseId + '\'' +
                ", executionId='" + executionId + '\'' +
                ", status='" + status + '\'' +
                ", requestContent=" + Arrays.toString(requestContent) +
                ", responseContent=" + Arrays.toString(responseContent) +
                ", requestHeaders='" + requestHeaders + '\'' +
                ", responseHeaders='" + responseHeaders + '\'' +
                ", environment='" + environment + '\'' +
                '}';
    }

    /**
     * Creates the value list the first time a header name is seen, then appends to it, so adding
     * "Accept" twice yields one key with two values.
     */
    public void addRequestHeader(String key, String value) {
        if (requestHeaders.get(key) == null) {
            requestHeaders.put(key, new ArrayList<>());
        }
        requestHeaders.get(key).add(value);
    }

    public void addResponseHeader(String key, String value) {
        if (responseHeaders.get(key) == null) {
            responseHeaders.put(key, new ArrayList<>());
        }
        responseHeaders.get(key).add(value);
    }

    /**
     * Replaces any existing values for the key with the given list itself, not a copy. Later
     * changes to that list show in the entry, and a null list is stored as is.
     */
    public void addRequestHeaders(String key, List<String> value) {
        requestHeaders.put(key, value);
    }

    public void addResponseHeaders(String key, List<String> value) {
        responseHeaders.put(key, value);
    }

    public Date getStarted() {
        return started;
    }

    public long getDuration() {
        return duration;
    }

    public String getTestSuiteName() {
        return testSuiteName;
    }

    public String getTestCaseName() {
        return testCaseName;
    }

    public String getIconPath() {
        return iconPath;
    }

    /**
     * Fluent builder: each with method overwrites the previous value and returns the same builder,
     * so calls can be chained in any order before build.
     */
    public static class Builder {
        private String testStepId;
        private String executionId;
        private String status;
        /**
         * Milliseconds since the epoch; if it is never set, the built entry starts at the epoch
         * itself.
         */
        private long timeStamp;
        private long timeTaken;
        /**
         * Starts empty. withMessage appends to it, and fromTestStepRunHistoryEntry replaces it
         * with the source entry's own list.
         */
        private List<TestStepRunMessage> testStepRunMessages = new ArrayList<>();
        private Map<String, List<String>> requestHeaders = new HashMap<>();
        private Map<String, List<String>> responseHeaders = new HashMap<>();
        private String testStepName;
        private String testCaseId;
        private String testCaseName;
        private String testSuiteName;
        private byte[] requestContent;
        private byte[] responseContent;
        private String environment;
        private long requestSize;
        private long responseSize;
        private long id;
        private String iconPath;

        /**
         * Private, so builders are obtained only through newInstance.
         */
        private Builder() {
        }

        public static Builder newInstance() {
            return new Builder();
        }

        public Builder withId(long id) {
            this.id = id;
            return this;
        }

        public Builder withExecutionId(String executionId) {
            this.executionId = executionId;
            return this;
        }

        public Builder withTestStepId(String testStepId) {
            this.testStepId = testStepId;
            return this;
        }

        public Builder withTestStepName(String testStepName) {
            this.testStepName = testStepName;
            return this;
        }

        public Builder withTestCaseId(String testCaseId) {
            this.testCaseId = testCaseId;
            return this;
        }

        public Builder withTestCaseName(String testCaseName) {
            this.testCaseName = testCaseName;
            return this;
        }

        public Builder withTestSuiteName(String testSuiteName) {
            this.testSuiteName = testSuiteName;
            return this;
        }

        public Builder withEnvironment(String environment) {
            this.environment = environment;
            return this;
        }

        public Builder withRequestContent(byte[] requestContent) {
            this.requestContent = requestContent;
            return this;
        }

        public Builder withResponseContent(byte[] responseContent) {
            this.responseContent = responseContent;
            return this;
        }

        public Builder withRequestSize(long requestSize) {
            this.requestSize = requestSize;
            return this;
        }

        public Builder withResponseSize(long responseSize) {
            this.responseSize = responseSize;
            return this;
        }


        /**
         * Stores the map as given. Passing null is allowed and makes build add no request headers.
         */
        public Builder withRequestHeaders(Map<String, List<String>> requestHeaders) {
            this.requestHeaders = requestHeaders;
            return this;
        }

        public Builder withResponseHeaders(Map<String, List<String>> responseHeaders) {
            this.responseHeaders = responseHeaders;
            return this;
        }

        public Builder withTimeStamp(long timeStamp) {
            this.timeStamp = timeStamp;
            return this;
        }

        public Builder withDuration(long timeTaken) {
            this.timeTaken = timeTaken;
            return this;
        }

        /**
         * Both overloads append, so several messages accumulate in call order rather than
         * replacing one another.
         */
        public Builder withMessage(String message) {
            this.testStepRunMessages.add(new TestStepRunMessage(message));
            return this;
        }

        public Builder withMessage(String message, String type) {
            this.testStepRunMessages.add(new TestStepRunMessage(message, type));
            return this;
        }

        public Builder withStatus(String status) {
            this.status = status;
            return this;
        }

        public Builder withIconPath(String iconPath) {
            this.iconPath = iconPath;
            return this;
        }

        /**
         * Copies every field except id, so the copy keeps whatever id this builder already holds,
         * zero by default. The header maps and the message list are taken by reference, so a
         * withMessage call made after this one adds to the source entry's own list.
         */
        public Builder fromTestStepRunHistoryEntry(TestStepRunHistoryEntry testStepRunHistoryEntry) {
            this.testStepId = testStepRunHistoryEntry.getTestStepId();
            this.executionId = testStepRunHistoryEntry.getExecutionId();
            this.testStepName = testStepRunHistoryEntry.getTestStepName();
            this.iconPath = testStepRunHistoryEntry.getIconPath();
            this.testCaseId = testStepRunHistoryEntry.getTestCaseId();
            this.testCaseName = testStepRunHistoryEntry.getTestCaseName();
            this.testSuiteName = testStepRunHistoryEntry.getTestSuiteName();
            this.status = testStepRunHistoryEntry.getStatus();
            // The source entry must have a start date. One made with the no-arg constructor has
            // none, and this line then throws NullPointerException.
            this.timeStamp = testStepRunHistoryEntry.getStarted().getTime();
            this.timeTaken = testStepRunHistoryEntry.getDuration();
            this.environment = testStepRunHistoryEntry.getEnvironment();
            this.requestContent = testStepRunHistoryEntry.getRequestContent();
            this.requestSize = testStepRunHistoryEntry.getRequestSize();
            this.requestHeaders = testStepRunHistoryEntry.getRequestHeaders();
            this.responseContent = testStepRunHistoryEntry.getResponseContent();
            this.responseSize = testStepRunHistoryEntry.getResponseSize();
            this.responseHeaders = testStepRunHistoryEntry.getResponseHeaders();
            this.testStepRunMessages = testStepRunHistoryEntry.getTestStepRunMessages();
            return this;
        }

        /**
         * Only testStepId is required; every other value may be left unset and becomes null, zero
         * or empty in the entry.
         */
        public TestStepRunHistoryEntry build() {
            if (testStepId == null) {
                throw new IllegalStateException("test step Id can't be null");
            }
            TestStepRunHistoryEntry historyEntry = new TestStepRunHistoryEntry();
            historyEntry.id = id;
            historyEntry.executionId = executionId;
            historyEntry.testStepId = testStepId;
            historyEntry.testStepName = testStepName;
            historyEntry.iconPath = iconPath;
            historyEntry.testCaseName = testCaseName;
            historyEntry.testCaseId = testCaseId;
            historyEntry.testSuiteName = testSuiteName;
            historyEntry.status = status;
            // Wraps the millisecond value, e.g. a time stamp of 1000 gives a start one second
            // after the epoch.
            historyEntry.started = new Date(timeStamp);
            historyEntry.duration = timeTaken;
            historyEntry.environment = environment;
            historyEntry.requestContent = requestContent;
            historyEntry.requestSize = requestSize;
            historyEntry.responseContent = responseContent;
            historyEntry.responseSize = responseSize;
            // Adds the message references to the entry's own new list, so later withMessage calls
            // on this builder don't reach an entry that is already built.
            for (TestStepRunMessage testStepRunMessage : testStepRunMessages) {
                historyEntry.addMessage(testStepRunMessage);
            }
            // Each header list is put by reference, so the built entry shares those lists with the
            // map given to the builder; only the outer map is new.
            if (requestHeaders != null) {
                for (Map.Entry<String, List<String>> headerEntry : requestHeaders.entrySet()) {
                    historyEntry.addRequestHeaders(headerEntry.getKey(), headerEntry.getValue());
                }
            }
            if (responseHeaders != null){
                for (Map.Entry<String, List<String>> headerEntry : responseHeaders.entrySet()) {
                    historyEntry.addResponseHeaders(headerEntry.getKey(), headerEntry.getValue());
                }
            }
            return historyEntry;
        }
    }
}
