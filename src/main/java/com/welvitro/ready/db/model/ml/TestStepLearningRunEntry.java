package com.welvitro.ready.db.model.ml;

import java.util.Date;

/**
 * A stored response of a test step that learning reads back. Built through Builder.
 */
public class TestStepLearningRunEntry {
    private long id;
    private String testStepId;
    private String status;
    private Date started;
    private byte[] responseContent;
    private String contentType;
    private String httpStatus;

    public long getId() {
        return id;
    }

    public String getTestStepId() {
        return testStepId;
    }

    public String getStatus() {
        return status;
    }

    public Date getStarted() {
        return started;
    }

    public byte[] getResponseContent() {
        return responseContent;
    }

    public String getContentType() {
        return contentType;
    }

    public String getHttpStatus() {
        return httpStatus;
    }

    public static class Builder {
        private final TestStepLearningRunEntry entry = new TestStepLearningRunEntry();

        private Builder() {
        }

        public static Builder newInstance() {
            return new Builder();
        }

        public Builder withId(long id) {
            entry.id = id;
            return this;
        }

        public Builder withTestStepId(String testStepId) {
            entry.testStepId = testStepId;
            return this;
        }

        public Builder withStatus(String status) {
            entry.status = status;
            return this;
        }

        public Builder withTimeStamp(long timeStamp) {
            entry.started = new Date(timeStamp);
            return this;
        }

        public Builder withResponseContent(byte[] responseContent) {
            entry.responseContent = responseContent;
            return this;
        }

        public Builder withContentType(String contentType) {
            entry.contentType = contentType;
            return this;
        }

        public Builder withHttpStatus(String httpStatus) {
            entry.httpStatus = httpStatus;
            return this;
        }

        public TestStepLearningRunEntry build() {
            return entry;
        }
    }
}
