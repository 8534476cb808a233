/*
 * Holds SLF4J message templates for recipe and project submissions and for execution start and
 * finish. Each {} is filled by the next logger argument, so callers must pass one argument per
 * placeholder.
 */
package com.welvitro.ready.smartest.resource;

/**
 * Container class holding logging messages
 */
class LogMessages {
    public static final String RECIPE_RECEIVED = "JSON Test Recipe posted by user {} from remote host {}, ExecutionID = {}";
    public static final String RECIPE_EXECUTION_STARTED = "Starting execution of JSON Test Recipe with ExecutionID {}";
    public static final String PROJECT_RECEIVED = "Project posted by user {} from remote host {}, ExecutionID = {}, file size = {}, number of TestCases = {}";
    public static final String PROJECT_EXECUTION_STARTED = "Starting Project execution with ExecutionID {}";
    public static final String EXECUTION_FINISHED = "Execution with ExecutionID {} executed {} test cases with {} test steps in {} ms";

    /**
     * The private constructor means the class is used only through its constants.
     */
    private LogMessages() {

    }
}
