/*
 * Lists the analytics events that the test server can report, each pairing an AnalyticsManager
 * category with the action name string sent for it. Two entries mark session starts, and the rest
 * fall under the server category and name individual request kinds.
 */
package com.welvitro.ready.testserver.analytics;

import com.welvitro.analytics.AnalyticsManager;

public enum AnalyticsAction {

    /**
     * Running the server in a container is reported as its own session-start action rather than as
     * a variant of the first.
     */
    START_READY_API_TEST_SERVER(AnalyticsManager.Category.SESSION_START, "StartReadyAPITestServer"),
    START_READY_API_TEST_SERVER_IN_DOCKER(AnalyticsManager.Category.SESSION_START, "StartReadyAPITestServerInDocker"),
    TESTJOB_REQUEST_SUBMITTED(AnalyticsManager.Category.READYAPISERVER, "TestjobRequestSubmitted"),
    CONCURRENT_REQUEST_COUNT_EXCEEDED(AnalyticsManager.Category.READYAPISERVER, "ConcurrentRequestCountExceeded"),
    TESTJOB_STATUS_REQUEST(AnalyticsManager.Category.READYAPISERVER, "TestjobStatusRequest"),
    MESSAGE_EXCHANGE_REQUEST(AnalyticsManager.Category.READYAPISERVER, "MessageExchangeRequest"),
    DATABASE_PURGE_REQUEST(AnalyticsManager.Category.READYAPISERVER, "DatabasePurgeRequest"),
    /**
     * The action string, not the constant name, is what gets reported, and the two do not always
     * match: this constant sends "DependencyFileUploadRequest", and SWAGGER_YAML_REQUEST sends
     * "YamlSwaggerTestjobRequest". Renaming a constant leaves the reported name unchanged, while
     * editing the string changes it.
     */
    DEPENDENCY_FILES_UPLOAD_REQUEST(AnalyticsManager.Category.READYAPISERVER, "DependencyFileUploadRequest"),
    REPOSITORY_PROJECT_REQUEST(AnalyticsManager.Category.READYAPISERVER, "RepositoryProjectTestjobRequest"),
    SWAGGER_YAML_REQUEST(AnalyticsManager.Category.READYAPISERVER, "YamlSwaggerTestjobRequest"),
    SWAGGER_JSON_REQUEST(AnalyticsManager.Category.READYAPISERVER, "JsonSwaggerTestjobRequest"),
    COMPOSITE_PROJECT_REQUEST(AnalyticsManager.Category.READYAPISERVER, "CompositeProjectTestjobRequest"),
    XML_PROJECT_REQUEST(AnalyticsManager.Category.READYAPISERVER, "XmlProjectTestjobRequest"),
    RECIPE_REQUEST(AnalyticsManager.Category.READYAPISERVER, "RecipeTestjobRequest"),
    TESTJOB_CANCELED_REQUEST(AnalyticsManager.Category.READYAPISERVER, "TestjobCanceledRequest"),
    TESTJOB_PRIORITY_CHANGE_REQUEST(AnalyticsManager.Category.READYAPISERVER, "TestjobPriorityChangeRequest"),
    TESTJOB_LIST_REQUEST(AnalyticsManager.Category.READYAPISERVER, "TestjobListRequest"),
    IMPORT_CERTIFICATE(AnalyticsManager.Category.READYAPISERVER, "ImportCertificate"),
    READY_API_TEST_SERVER_ERROR_RESPONSE(AnalyticsManager.Category.READYAPISERVER, "ReadyAPITestServerErrorResponse"),
    USAGE_STATISTICS(AnalyticsManager.Category.READYAPISERVER, "UsageStatisticsRequest"),
    INSTALL_LICENSE(AnalyticsManager.Category.READYAPISERVER, "InstallLicenseRequest"),
    REMOVE_LICENSE(AnalyticsManager.Category.READYAPISERVER, "RemoveLicenseRequest");

    /**
     * Both fields are set once from the constant's arguments and are exposed read-only through the
     * getters below.
     */
    private AnalyticsManager.Category category;
    private String actionName;

    AnalyticsAction(AnalyticsManager.Category category, String actionName) {
        this.category = category;
        this.actionName = actionName;
    }

    public AnalyticsManager.Category getCategory() {
        return category;
    }

    public String getActionName() {
        return actionName;
    }
}
