/*
 * Sets up a learning-run table on top of the base Liquibase initializer. createTempObjects runs
 * one script through a JdbcTemplate on the inherited dataSource: it drops any existing
 * test_step_learning_run table, then recreates it as a cached temp table.
 */
package com.welvitro.ready.db.init.liquibase;

import com.google.inject.Inject;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

public class LiquibaseDbInitializerWithML extends LiquibaseDbInitializer {
    /**
     * The drop comes first, so a second call replaces the table instead of failing because it
     * already exists.
     */
    private static final String CREATE_LEARNING_RUN_TABLE = "drop table if exists test_step_learning_run; " +
            "CREATE CACHED TEMP TABLE test_step_learning_run (" +
            "ID BIGINT AUTO_INCREMENT PRIMARY KEY NOT NULL, " +
            "test_step_id VARCHAR(36), " +
            "status VARCHAR(15), " +
            "started TIMESTAMP, " +
            "response_content BLOB, " +
            "content_type VARCHAR, " +
            "http_status VARCHAR)";

    @Inject
    public LiquibaseDbInitializerWithML(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    public void createTempObjects() {
        JdbcTemplate create = new JdbcTemplate(dataSource);
        create.execute(CREATE_LEARNING_RUN_TABLE);
    }
}
