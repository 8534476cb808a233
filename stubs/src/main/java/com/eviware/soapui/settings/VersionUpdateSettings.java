// Stand-in for the functional-test platform's setting keys (no part holds the platform).
// Provisional copy for the database area: only the members it calls.
package com.eviware.soapui.settings;

public interface VersionUpdateSettings {
    String H2_MIGRATION_PERFORMED = VersionUpdateSettings.class.getSimpleName() + "@h2-migration-performed";
}
