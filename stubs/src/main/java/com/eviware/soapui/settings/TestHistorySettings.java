// Stand-in for the functional-test platform's test-history setting keys (no part holds the platform).
package com.eviware.soapui.settings;

public interface TestHistorySettings {
    String HISTORY_DISABLED = TestHistorySettings.class.getSimpleName() + "@history-disabled";
}
