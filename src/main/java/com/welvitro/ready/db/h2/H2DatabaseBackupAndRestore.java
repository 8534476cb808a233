/*
 * Backs up and restores the H2 test-history database with H2's SCRIPT and RUNSCRIPT commands, run
 * through a JdbcTemplate over the injected DataSource. A backup writes a ZIP-compressed SQL
 * script. A restore first saves the current database to a temporary file, drops every object,
 * replays the chosen script and then calls upgrade on the schema version checker. If any of those
 * steps fails, the temporary backup is replayed the same way without taking another backup. Only
 * if that replay also fails does the caller get an IOException naming the saved copy.
 */
package com.welvitro.ready.db.h2;

import com.google.inject.Inject;
import com.welvitro.ready.db.DatabaseBackupAndRestore;
import com.welvitro.ready.db.init.SchemaVersionChecker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public class H2DatabaseBackupAndRestore implements DatabaseBackupAndRestore {
    private static final Logger log = LoggerFactory.getLogger(H2DatabaseBackupAndRestore.class);

    private JdbcTemplate jdbcTemplate;
    private SchemaVersionChecker versionChecker;

    @Inject
    public H2DatabaseBackupAndRestore(DataSource dataSource, SchemaVersionChecker versionChecker) {
        this.versionChecker = versionChecker;
        this.jdbcTemplate = new JdbcTemplate(dataSource);
    }

    @Override
    public void backup(File path) throws IOException {
        // An empty path is rejected before any SQL runs.
        if ("".equals(path.getPath())) {
            throw new FileNotFoundException("The provided path is empty");
        }

        if (path.isDirectory()) {
            // A directory gets a dated file inside it: %tF formats the Date as year-month-day,
            // giving ready-api-test-history_YYYY-MM-DD.zip.
            path = new File(path, String.format(DEFAULT_FILE_NAME, new Date()));
        }
        log.info("Test history backup started..");
        // quotes in the path are doubled to keep the SQL string literal intact
        jdbcTemplate.execute("SCRIPT TO '" + path.getAbsolutePath().replace("'", "''") + "' COMPRESSION ZIP");
        log.info("Test history backup finished successfully");
    }

    @Override
    public void restore(File path) throws IOException {
        restore(path, true);
    }

    private void restore(File path, boolean createBackup) throws IOException{
        if (!path.exists()) {
            throw new FileNotFoundException(path.getAbsolutePath());
        }
        File tempBackup = null;
        if (createBackup) {
            // The current contents are saved before DROP ALL OBJECTS so a failed restore can roll
            // back; the file is deleted when the JVM exits.
            tempBackup = File.createTempFile("ready-api-db", ".zip");
            tempBackup.deleteOnExit();
            backup(tempBackup);
        }
        try {
            log.info("Test history restore started..");
            jdbcTemplate.execute("DROP ALL OBJECTS");
            jdbcTemplate.execute("RUNSCRIPT FROM '" + path.getAbsolutePath().replace("'", "''") + "' COMPRESSION ZIP");
            versionChecker.upgrade();
            log.info("Test history restore finished successfully");
        } catch (Exception e) {
            // The restore operation failed. Let's revert into a previous state
            if (createBackup) {
                restoreTempBackup(tempBackup);
            }
            // Reached after a successful rollback or when no rollback was requested; a failed
            // rollback has already thrown an IOException instead.
            throw new IllegalArgumentException("This file does not seem to be a test history backup", e);
        }
    }

    private void restoreTempBackup(File tempBackup) throws IOException {
        try {
            // Passing false stops the rollback from taking another backup and from starting a
            // second rollback if this one fails.
            restore(tempBackup, false);
        } catch (Exception e) {
            throw new IOException("The restore operation failed, and the test history database is now in an inconsistent state. \n" +
                    "A backup copy of the test history has been saved to " + tempBackup.getAbsolutePath()
                    , e);
        }
    }
}
