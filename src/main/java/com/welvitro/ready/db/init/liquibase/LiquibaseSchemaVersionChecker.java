/*
 * Decides whether the history database schema matches the Liquibase changelog bundled with the
 * application, and records the result in a shared state that other code reads to enable or disable
 * test history. It counts the change sets in the changelog and the rows in DATABASECHANGELOG, then
 * compares them. If the changelog table cannot be queried, it runs the initializer, and a schema
 * that is too old is upgraded when TestHistory allows updates. Any other failure leaves the state
 * BROKEN. The check runs once at injection and again lazily after the state has been cleared.
 */
package com.welvitro.ready.db.init.liquibase;

import com.eviware.soapui.SoapUI;
import com.google.inject.Inject;
import com.welvitro.ready.db.TestHistory;
import com.welvitro.ready.db.init.DbInitializer;
import com.welvitro.ready.db.init.SchemaVersionChecker;

import java.sql.SQLException;

import javax.sql.DataSource;

import liquibase.Liquibase;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.LiquibaseException;
import liquibase.resource.ClassLoaderResourceAccessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

public class LiquibaseSchemaVersionChecker implements SchemaVersionChecker {

    private static final Logger log = LoggerFactory.getLogger(LiquibaseSchemaVersionChecker.class);

    private DataSource dataSource;
    private DbInitializer dbInitializer;
    private JdbcTemplate jdbcTemplate;

    /**
     * Null means not yet checked. Volatile so that getStatus, which is not synchronized, sees what
     * the background initialization wrote.
     */
    private volatile DbState dbState;

    @Inject
    public LiquibaseSchemaVersionChecker(DataSource dataSource, DbInitializer dbInitializer) {
        this.dataSource = dataSource;
        this.dbInitializer = dbInitializer;
        jdbcTemplate = new JdbcTemplate(dataSource);
    }

    @Inject //needed for the initialization
    public void init() {
        // With no SoapUI core the check runs on the injecting thread; otherwise it is handed to
        // the SoapUI thread pool, so the caller does not wait for it.
        if(SoapUI.getSoapUICore() == null) {
            initDb();
        } else {
            SoapUI.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    initDb();
                }
            });
        }
    }

    /**
     * Synchronized with isCompatibleWithSchema so a lazy check cannot run alongside startup
     * initialization.
     */
    private synchronized void initDb() {
        try {
            checkAndUpgradeDb();
            // The state is still recorded even when updates are not allowed; only the upgrade is
            // skipped.
            if(!TestHistory.shouldUpdateDb()) {
                return;
            }

            if (dbState == DbState.TOO_OLD) {
                upgrade();
            }
        } catch (IllegalStateException e) {
            // A failed upgrade leaves test history off instead of stopping the start.
            log.error("Failed to upgrade the database schema.", e);
            dbState = DbState.BROKEN;
        }
    }

    @Override
    public synchronized boolean isCompatibleWithSchema() {
        // Runs the check on first use or after reset; failures are logged and the state stays as
        // the check left it.
        if (dbState == null) {
            try {
                checkAndUpgradeDb();
            } catch (Exception e) {
                log.error("Cannot initialize Database state", e);
            }
        }

        if (dbState == DbState.COMPATIBLE) {
            return true;
        }
        return false;
    }

    @SuppressWarnings("Duplicates")
    private DbState checkDbState() throws LiquibaseException, SQLException {
        Liquibase lb = getLiquibase();
        int changeSets;
        try {
            changeSets = lb.getDatabaseChangeLog().getChangeSets().size();
        } finally {
            // Closes the connection opened in getLiquibase before the count query, which gets its
            // own connection through the JdbcTemplate.
            lb.getDatabase().close();
        }

        int changeLogsRun = jdbcTemplate.queryForObject("select count(*) from DATABASECHANGELOG", Integer.class);
        // For example, 12 change sets against 10 executed rows gives -1, so TOO_OLD; 12 against 12
        // gives COMPATIBLE.
        int compare = Integer.compare(changeLogsRun, changeSets);
        switch (compare) {
            case -1:
                return DbState.TOO_OLD;
            case 1:
                return DbState.TOO_NEW;
            default:
                return DbState.COMPATIBLE;
        }
    }


    @Override
    public DbState getStatus() {
        return dbState;
    }


    @Override
    public void upgrade() {
        dbInitializer.initdb();

        // Marked compatible without re-counting, assuming the initializer applied every change
        // set.
        dbState = DbState.COMPATIBLE;
    }

    protected void reset() {
        // Clears the state so the next isCompatibleWithSchema call checks the database again.
        dbState = null;
    }

    private Liquibase getLiquibase() throws LiquibaseException, SQLException {
        return new Liquibase("db-changelog.xml", new ClassLoaderResourceAccessor(), new JdbcConnection(dataSource.getConnection()));
    }

    private void checkAndUpgradeDb() {
        try {
            dbState = checkDbState();
            if (dbState == DbState.TOO_OLD || dbState == DbState.TOO_NEW) {
                log.warn("Disabling test history functionality since the database schema is not compatible with this version of Ready! API.");
            }
        } catch (DataAccessException e) {
            // The count query failed, for example because the changelog table does not exist, so
            // the schema is created from scratch.
            upgrade();
        } catch (Exception e) {
            log.error("Failed to check schema version.", e);
            dbState = DbState.BROKEN;
        }
    }
}
