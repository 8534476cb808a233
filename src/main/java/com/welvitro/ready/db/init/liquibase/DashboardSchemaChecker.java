/*
 * Decides whether the dashboard schema matches the bundled Liquibase changelog, and upgrades it
 * when it does not. Guice calls init after construction, and init runs checkAndUpgradeDb either
 * inline or on the SoapUI thread pool. checkAndUpgradeDb compares the rows in DATABASECHANGELOG
 * with the changelog's changeset count. On a mismatch or a failed query it upgrades through the
 * injected DbInitializer, then records the outcome in dbState. isCompatibleWithSchema runs the
 * check lazily if no state has been recorded yet.
 */
package com.welvitro.ready.db.init.liquibase;

import com.eviware.soapui.SoapUI;
import com.google.inject.Inject;
import com.welvitro.ready.core.Core;
import com.welvitro.ready.db.init.DbInitializer;
import com.welvitro.ready.db.init.SchemaVersionChecker;
import com.welvitro.ready.db.util.DashboardSizeChecker;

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

public class DashboardSchemaChecker implements SchemaVersionChecker {
    private static final Logger log = LoggerFactory.getLogger(DashboardSchemaChecker.class);
    private DataSource dataSource;
    private DbInitializer dbInitializer;
    private JdbcTemplate jdbcTemplate;
    /**
     * Stays null until a check has run, and is set to BROKEN when a check or upgrade fails.
     */
    private DbState dbState;
    private DashboardSizeChecker dashboardSizeChecker;

    @Inject
    public DashboardSchemaChecker(DataSource dataSource, DbInitializer dbInitializer, DashboardSizeChecker dashboardSizeChecker) {
        this.dataSource = dataSource;
        this.dbInitializer = dbInitializer;
        this.jdbcTemplate = new JdbcTemplate(dataSource);
        this.dashboardSizeChecker = dashboardSizeChecker;
    }

    /**
     * Guice calls this method after constructor injection, so the check starts as soon as the
     * object is built.
     */
    @Inject
    public void init() {
        if(!Core.isDashboardEnabled()) return;

        // With no SoapUI core the check runs on the calling thread; otherwise it goes to the pool
        // so injection does not wait on the database.
        if (SoapUI.getSoapUICore() == null) {
            checkAndUpgradeDb();
        } else {
            SoapUI.getThreadPool().execute(new Runnable() {
                public void run() {
                    checkAndUpgradeDb();
                }
            });
        }
    }

    @Override
    public boolean isCompatibleWithSchema() {
        // A lazy first check whose exceptions are only logged; afterwards dbState holds whatever
        // that check managed to set.
        if(dbState == null) {
            try {
                checkAndUpgradeDb();
            } catch (Exception e) {
                log.error("Cannot initialize Dashboard database state", e);
            }
        }

        // Every state other than COMPATIBLE, including null, counts as incompatible.
        if(dbState == DbState.COMPATIBLE) return true;
        else return false;
    }


    @Override
    public SchemaVersionChecker.DbState getStatus() {
        return dbState;
    }

    @Override
    public void upgrade() {
        // A failed update throws from initdb, so the state stays as it was.
        dbInitializer.initdb();
        dbState = DbState.COMPATIBLE;
    }


    /**
     * Uses the same changelog file as DashboardDbInitializer, so the counted changesets match what
     * initdb applies.
     */
    private Liquibase getLiquibase() throws LiquibaseException, SQLException {
        return new Liquibase("dashboard-db-changelog.xml", new ClassLoaderResourceAccessor(),
                new JdbcConnection(dataSource.getConnection()));
    }

    /**
     * Synchronized so that a pool run started by init and a lazy call from isCompatibleWithSchema
     * cannot check and upgrade at the same time.
     */
    private synchronized void checkAndUpgradeDb() {
        if(!Core.isDashboardEnabled()) return;

        try {
            dbState = checkDbState();
            // A database that is ahead (TOO_NEW) also gets an update run, after which upgrade
            // marks it COMPATIBLE.
            if(dbState == DbState.TOO_OLD || dbState == DbState.TOO_NEW) {
                log.warn("Updating dashboard db...");
                upgrade();
            }
        } catch (DataAccessException e) {
            try {
                upgrade();
            } catch (IllegalStateException upgradeFailure) {
                log.error("Failed do update dashboard db.", upgradeFailure);
                dbState = DbState.BROKEN;
            }
        } catch (Exception e) {
            log.error("Failed do update dashboard db.", e);
            dbState = DbState.BROKEN;
        }

        // The size check is skipped only when the check failed other than by a DataAccessException,
        // or the update failed.
        if(dbState != DbState.BROKEN){
            dashboardSizeChecker.checkDashboardSize();
        }
    }

    private DbState checkDbState() throws LiquibaseException, SQLException {
        Liquibase lb = getLiquibase();
        try {
            // The count comes through jdbcTemplate's own connection, not the one Liquibase holds.
            final int changeLogsRun = jdbcTemplate.queryForObject("select count(*) from DATABASECHANGELOG", Integer.class);

            // Integer.compare gives only -1, 0 or 1; for example, 12 recorded rows against 14
            // changesets gives -1, so TOO_OLD, and 15 rows gives 1, so TOO_NEW.
            switch(Integer.compare(changeLogsRun, lb.getDatabaseChangeLog().getChangeSets().size())) {
                case -1:
                    return DbState.TOO_OLD;
                case 1:
                    return DbState.TOO_NEW;
                default:
                    return DbState.COMPATIBLE;
            }
        } finally {
            // Closes Liquibase's connection even when the count query throws.
            lb.getDatabase().close();
        }
    }

}
