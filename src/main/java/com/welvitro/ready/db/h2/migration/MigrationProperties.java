package com.welvitro.ready.db.h2.migration;

/**
 * System properties that can be used to alter the migration behavior.
 */
public enum MigrationProperties {
    /**
     * Value "true" will ignore migration behavior
     */
    IGNORE_MIGRATION("readyapi.migration.ignore");

    private final String propertyName;

    MigrationProperties(String propertyName) {
        this.propertyName = propertyName;
    }

    /**
     * Read on every call, never cached; returns null when the property is unset.
     */
    public String getProperty() {
        return System.getProperty(propertyName);
    }

    public String getPropertyName() {
        return propertyName;
    }
}
