// Stand-in for the functional-test platform's setting keys (no part holds the platform).
// Provisional copy for the database area: only the members it calls.
package com.eviware.soapui.settings;

public interface UISettings {
    String LOADUI_STATISTIC_RESULTS_PATH_PROPERTY = UISettings.class.getSimpleName() + "@loadui-statistic-results-path";
}
