/*
 * Applies the dashboard Liquibase changelog to the injected DataSource, but only when the
 * dashboard is enabled. initdb gets a Liquibase instance over a new connection from getLiquibase
 * and runs update with empty contexts. It closes that database in finally, whether or not the
 * update succeeded. SQL and Liquibase failures are logged and rethrown unchecked, while a failure
 * to close only logs a warning.
 */
package com.welvitro.ready.db.init.liquibase;

import com.google.inject.Inject;
import com.welvitro.ready.core.Core;
import com.welvitro.ready.db.init.DbInitializer;

import java.sql.SQLException;

import javax.sql.DataSource;

import liquibase.Contexts;
import liquibase.Liquibase;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.LiquibaseException;
import liquibase.resource.ClassLoaderResourceAccessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DashboardDbInitializer implements DbInitializer {

    private final static Logger log = LoggerFactory.getLogger(DashboardDbInitializer.class);

    private DataSource dataSource;

    @Inject
    public DashboardDbInitializer(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void initdb()
    {
        // With the dashboard disabled, no connection is opened and no update runs.
        if(!Core.isDashboardEnabled()) return;

        log.info("Initializing dashboard database...");
        long start = System.currentTimeMillis();

        // Declared outside the try so finally can close it; if getLiquibase throws, lb stays null
        // and no close is attempted.
        Liquibase lb = null;
        try {
            lb = getLiquibase();
            lb.update(new Contexts());

            final long end = System.currentTimeMillis();
            log.info("Dashboard database initialized. Took " + (end - start) + " ms");
        } catch (SQLException | LiquibaseException e) {
            log.error("Failed to initialize dashboard database", e);
            // The unchecked exception lets callers such as DashboardSchemaChecker.upgrade catch
            // the failure and leave their state unchanged.
            throw new IllegalStateException("Failed to initialize dashboard database", e);
        } finally {
            if (lb != null) {
                try {
                    lb.getDatabase().close();
                } catch (LiquibaseException e) {
                    log.warn("Failed to close dashboard database connection", e);
                }
            }
        }
    }

    private Liquibase getLiquibase() throws LiquibaseException, SQLException {
        // The changelog is read from the classpath, and each call takes a new connection from the
        // DataSource.
        return new Liquibase("dashboard-db-changelog.xml", new ClassLoaderResourceAccessor(),
                new JdbcConnection(dataSource.getConnection()));
    }


}
