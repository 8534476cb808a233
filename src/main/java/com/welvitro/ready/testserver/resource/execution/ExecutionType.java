package com.welvitro.ready.testserver.resource.execution;

/**
 * What a test job was submitted as: the data type that analytics reports and the start message.
 */
public enum ExecutionType {
    PROJECT("xml", "Starting Project execution with ExecutionID {}");

    private final String dataType;
    private final String logMessage;

    ExecutionType(String dataType, String logMessage) {
        this.dataType = dataType;
        this.logMessage = logMessage;
    }

    public String getDataType() {
        return dataType;
    }

    public String getLogMessage() {
        return logMessage;
    }
}
