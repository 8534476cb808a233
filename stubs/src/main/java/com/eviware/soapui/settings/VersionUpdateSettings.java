// Stand-in for the functional-test platform's version-update setting keys (no part holds the platform).
package com.eviware.soapui.settings;

public interface VersionUpdateSettings {
    String H2_MIGRATION_PERFORMED = VersionUpdateSettings.class.getSimpleName() + "@h2-migration-performed";
}
