// Stand-in for the functional-test platform's settings (no part holds the platform).
// Provisional copy for the database area: only the members it calls.
package com.eviware.soapui.model.settings;

public interface Settings {
    String getString(String id, String defaultValue);

    boolean getBoolean(String id, boolean defaultValue);

    void setBoolean(String id, boolean value);
}
