// Stand-in for the functional-test platform's UI setting keys (no part holds the platform).
package com.eviware.soapui.settings;

public interface UISettings {
    String ANALYTICS_OPT_OUT_VERSION = UISettings.class.getSimpleName() + "@analytics-opt-out-version";
    String DISABLE_ANALYTICS = UISettings.class.getSimpleName() + "@disable-analytics";
    String LINEBREAK = UISettings.class.getSimpleName() + "@linebreak";
    String LOADUI_STATISTIC_RESULTS_PATH_PROPERTY = UISettings.class.getSimpleName() + "@loadui-statistic-results-path";
    String LOADUI_TRANSACTIONS_COLUMNS = UISettings.class.getSimpleName() + "@loadui-transactions-columns";
    String ORDER_REQUESTS = UISettings.class.getSimpleName() + "@order-requests";
    String ORDER_REST_RESOURCES = UISettings.class.getSimpleName() + "@order-rest-resources";
    String ORDER_SERVICES = UISettings.class.getSimpleName() + "@order-services";
    String SET_RANGE_TO_LAST_WEEK = UISettings.class.getSimpleName() + "@set-range-to-last-week";
    String SHOW_DASHBOARD_STARTER_PAGE_ON_LAUNCH = UISettings.class.getSimpleName() + "@show-dashboard-starter-page";
    String SHOW_DESCRIPTIONS = UISettings.class.getSimpleName() + "@show-descriptions";
    String SHOW_LOADUI_STARTER_PAGE_ON_LAUNCH = UISettings.class.getSimpleName() + "@show-loadui-starter-page";
    String SHOW_SECURE_STARTER_PAGE_ON_LAUNCH = UISettings.class.getSimpleName() + "@show-secure-starter-page";
    String SHOW_SERVICEV_STARTER_PAGE_ON_LAUNCH = UISettings.class.getSimpleName() + "@show-servicev-starter-page";
    String SHOW_SOAPUI_STARTER_PAGE_ON_LAUNCH = UISettings.class.getSimpleName() + "@show-soapui-starter-page";
}
