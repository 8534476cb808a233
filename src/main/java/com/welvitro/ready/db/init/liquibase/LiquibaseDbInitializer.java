/*
 * Runs the Liquibase changelog against an injected DataSource, then calls a hook for temporary
 * objects. initdb gets a Liquibase instance over a new connection from getLiquibase, runs the
 * update, closes the database in finally, logs the elapsed time and calls createTempObjects. Any
 * SQL or Liquibase failure is logged and rethrown unchecked, so createTempObjects then does not
 * run.
 */
package com.welvitro.ready.db.init.liquibase;

import com.google.inject.Inject;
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

/**
 * Applies the classpath changelog db-changelog.xml to the injected data source.
 */
public class LiquibaseDbInitializer implements DbInitializer {

    private static final Logger log = LoggerFactory.getLogger(LiquibaseDbInitializer.class);

    protected DataSource dataSource;

    @Inject
    public LiquibaseDbInitializer(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void initdb() {
        log.info("Initializing database..");
        long start = System.currentTimeMillis();
        try {
            Liquibase lb = getLiquibase();
            try {
                // An empty Contexts filter runs every pending changeset, whatever its context.
                lb.update(new Contexts());
            } finally {
                // Runs in finally so the connection opened by getLiquibase is closed even when
                // update throws.
                lb.getDatabase().close();
            }
            long end = System.currentTimeMillis();
            log.info("Database initialized. Took "+ (end - start) + " ms");
        } catch (SQLException | LiquibaseException e) {
            log.error("Failed to initialize database", e);
            // Unchecked, so initdb declares no exceptions; callers see a failure as
            // IllegalStateException with the original cause attached.
            throw new IllegalStateException("Failed to initialize database", e);
        }
        createTempObjects();
    }

    /**
     * Creates the objects that live only while the database is open; there are none here.
     */
    public void createTempObjects() {
    }

    private Liquibase getLiquibase() throws LiquibaseException, SQLException {
        // Each call takes a new connection from dataSource, which the caller must close through
        // the returned instance's database.
        return new Liquibase("db-changelog.xml",
                new ClassLoaderResourceAccessor(),
                new JdbcConnection(dataSource.getConnection()));
    }
}
