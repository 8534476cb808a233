/*
 * Keeps the dashboard results table under a size limit that is stored as a setting in megabytes.
 * The constructor registers this checker as a settings listener and turns the stored limit into
 * bytes. checkDashboardSize compares the table size with that limit; when the size is over it, old
 * executions are deleted in batches until the size falls to 70% of the limit or no executions
 * remain. A change to the max-size setting replaces the limit and runs the check again.
 */
package com.welvitro.ready.db.util;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.support.MessageSupport;
import com.google.inject.Inject;
import com.welvitro.ready.db.model.Setting;
import com.welvitro.ready.db.model.SettingHolderListener;
import com.welvitro.ready.db.model.SettingsHolder;
import com.welvitro.ready.db.repository.DashboardTableCleaner;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DashboardSizeChecker implements SettingHolderListener {
    private static final Logger logger = LoggerFactory.getLogger(DashboardSizeChecker.class);
    private static final MessageSupport messages = MessageSupport.getMessages(DashboardSizeChecker.class);
    private static final String DASHBOARD_DB_PATH = getDashboardDbPath();

    private static final int RECORDS_PER_ITERATION_COUNT = 500;
    /**
     * Erasing stops at this fraction of the limit, not at the limit itself; with the default 6144
     * MB it stops once the table is at or below about 4300.8 MB.
     */
    private static final double THRESHOLD_FOR_START_ERASING = 0.70;
    /**
     * Turns megabyte settings into bytes; for example the default 6144 MB becomes 6,442,450,944
     * bytes.
     */
    private static final long MB = 1 * 1024 * 1024;

    public static final long DEFAULT_SIZE_MB = 6144;

    private DashboardTableCleaner cleaner;
    private long currentLimit;
    private SettingsHolder settingsHolder;

    @Inject
    public DashboardSizeChecker(DashboardTableCleaner cleaner, SettingsHolder settingsHolder) {
        this.cleaner = cleaner;

        this.settingsHolder = settingsHolder;
        this.settingsHolder.addListener(this);

        // The setting holds megabytes and falls back to DEFAULT_SIZE_MB when it is absent.
        this.currentLimit = settingsHolder.getLong(Setting.MAX_DASHBOARD_SIZE, DEFAULT_SIZE_MB) * MB;
    }

    public void checkDashboardSize() {
        logger.info(String.format(messages.get("DashboardSizeChecker.DbMaxSize"), currentLimit / MB));

        // Erasing starts only when the table is strictly larger than the limit; a size equal to
        // the limit leaves it alone.
        if (currentLimit < cleaner.getResultsTableTotalSize()) {
            logger.info(messages.get("DashboardSizeChecker.StartDbErase"));
            eraseResults();
        }
    }

    private void eraseResults() {
        try {
            boolean thresholdHasBeenReached = false;
            // Each pass checks that executions exist, deletes up to 500 of the oldest, then
            // measures the table again; an exception logs an error and returns without the success
            // message.
            while (!thresholdHasBeenReached) {
                try {
                    if (!cleaner.hasExecutions()) {
                        break;
                    }
                    cleaner.deleteOldExecutions(RECORDS_PER_ITERATION_COUNT);
                } catch (Exception ex) {
                    logger.error(messages.get("DashboardSizeChecker.EraseError"), ex);
                    return;
                }

                thresholdHasBeenReached = cleaner.getResultsTableTotalSize() <= currentLimit * THRESHOLD_FOR_START_ERASING;
            }
            logger.info(messages.get("DashboardSizeChecker.EraseSuccessful"));
        } catch (IllegalArgumentException e1) {

        }
    }

    private long getDbSize(String pathString) {
        File file = new File(pathString);

        return file.exists() ? FileUtils.sizeOf(file) : 0;
    }

    private static String getDashboardDbPath() {
        return new StringBuilder().append(System.getProperty("user.home")).append(File.separator)
                .append(".readyapi").append(File.separator)
                .append("db").append(File.separator)
                .append("dashboard.h2.db").toString();
    }

    @Override
    public void settingsChanged(Setting changedSetting, String oldValue, String newValue) {
        if (!changedSetting.equals(Setting.MAX_DASHBOARD_SIZE)) {
            return;
        }

        try {
            // A non-numeric value throws before the assignment, so the old limit stays and the
            // error is logged below.
            this.currentLimit = Long.parseLong(newValue) * MB;

            checkDashboardSize();
        } catch (Exception e) {
            SoapUI.logError(e);
        }
    }
}
