package com.welvitro.ready.db;

import java.io.File;

/**
 * Contains global variables related to whether test history is enabled or disabled,
 * and whether to use some information for update Test History database.
 */
public class TestHistory {
    /**
     * System property to check whether update Test History database or not
     */
    public static final String UPDATE_HISTORY_DB_PROPERTY_NAME = "test.history.update";
    /**
     * System property to check whether Test History is initially disabled
     */
    public static final String DISABLE_HISTORY_PROPERTY_NAME = "test.history.disabled";

    /**
     * If this file exists under ~/.readyapi, history is disabled just as with the system property.
     * Only its presence is checked; its contents are never read.
     */
    private static final String HISTORY_DISABLED_FILE_NAME = "test_history_disabled";

    // initially null so we can read the system property at first usage
    private static Boolean disabled = null;

    /**
     * Returns whether test history is enabled or not
     *
     * @return if true test History is enabled and false otherwise
     */
    public static boolean isEnabled() {
        return !isDisabled();
    }

    /**
     * Returns whether test history is disabled or not
     *
     * @return if true test history is disabled
     */
    public static boolean isDisabled() {
        // The flag is computed once and cached. Later changes to the property or the file have no
        // effect, and only enable() or disable() change the result afterwards.
        if (disabled == null) {
            // Boolean.valueOf is true only for "true", ignoring case, so a missing property counts
            // as false. The file is checked only when the property is not true.
            disabled = Boolean.valueOf(System.getProperty(DISABLE_HISTORY_PROPERTY_NAME)) || historyDisabledFile().exists();
        }

        return disabled;
    }

    /**
     * This changes only the in-memory flag. Neither the system property nor the marker file is
     * touched, so the next run starts from them again.
     */
    public static void disable() {
        disabled = true;
    }

    public static void enable() {
        disabled = false;
    }

    /**
     * @return true if property {@link #UPDATE_HISTORY_DB_PROPERTY_NAME} is true
     */
    public static boolean shouldUpdateDb() {
        // Read on every call and never cached, unlike the disabled flag.
        return Boolean.valueOf(System.getProperty(UPDATE_HISTORY_DB_PROPERTY_NAME));
    }

    private static File historyDisabledFile() {
        return new File(System.getProperty("user.home") + "/.readyapi/" + HISTORY_DISABLED_FILE_NAME);
    }
}
