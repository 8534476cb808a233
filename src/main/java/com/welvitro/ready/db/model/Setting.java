/*
 * Keys for the string values held by SettingsHolder.
 */
package com.welvitro.ready.db.model;

public enum Setting {
    TOTAL_DB_SIZE,
    MAX_DASHBOARD_SIZE
}
