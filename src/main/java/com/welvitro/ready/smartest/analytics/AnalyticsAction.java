/*
 * Lists the analytics events the test server can report, pairing each with an AnalyticsManager
 * category and the action name sent for it. The server start event alone uses the session-start
 * category; all other events use READYAPISERVER.
 */
package com.welvitro.ready.smartest.analytics;

import com.welvitro.analytics.AnalyticsManager;

public enum AnalyticsAction {

    START_READY_API_TEST_SERVER(AnalyticsManager.Category.SESSION_START, "StartReadyAPITestServer"),
    TEST_EXECUTION_REQUEST_SUBMITTED(AnalyticsManager.Category.READYAPISERVER, "TestExecutionRequestSubmitted"),
    DAILY_QUOTA_EXCEEDED(AnalyticsManager.Category.READYAPISERVER, "DailyQuotaExceeded"),
    DAILY_QUOTA_ABOUT_TO_BE_EXCEEDED(AnalyticsManager.Category.READYAPISERVER, "DailyQuotaAboutToBeExceeded"),
    NOT_ENOUGH_DAILY_QUOTA_TO_EXECUTE_PROJECT(AnalyticsManager.Category.READYAPISERVER, "NotEnoughDailyQuotaToExecuteProject"),
    CONCURRENT_REQUEST_COUNT_EXCEEDED(AnalyticsManager.Category.READYAPISERVER, "ConcurrentRequestCountExceeded"),
    EXECUTION_STATUS_REQUEST(AnalyticsManager.Category.READYAPISERVER, "ExecutionStatusRequest"),
    EXECUTION_CANCELED_REQUEST(AnalyticsManager.Category.READYAPISERVER, "ExecutionCanceledRequest"),
    EXECUTION_LIST_REQUEST(AnalyticsManager.Category.READYAPISERVER, "ExecutionListRequest"),
    IMPORT_CERTIFICATE(AnalyticsManager.Category.READYAPISERVER, "ImportCertificate"),
    READY_API_TEST_SERVER_ERROR_RESPONSE(AnalyticsManager.Category.READYAPISERVER, "ReadyAPITestServerErrorResponse");

    private AnalyticsManager.Category category;
    private String actionName;

    /**
     * Each constant supplies its category and action name here, and neither field is reassigned
     * afterwards.
     */
    AnalyticsAction(AnalyticsManager.Category category, String actionName) {
        this.category = category;
        this.actionName = actionName;
    }

    public AnalyticsManager.Category getCategory() {
        return category;
    }

    /**
     * The action name is the fixed string given with each constant, separate from name(), so
     * renaming a constant leaves the reported action name unchanged.
     */
    public String getActionName() {
        return actionName;
    }
}
