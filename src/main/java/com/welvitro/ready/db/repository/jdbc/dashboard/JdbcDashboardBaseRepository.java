/*
 * Base for the dashboard JDBC repositories: it wraps a DataSource in a NamedParameterJdbcTemplate
 * and, when a subclass names an insert table, in a SimpleJdbcInsert that returns the generated
 * "id". Subclasses choose that table by overriding getTableNameForInsert. The base constructor
 * calls that method, so an override must not depend on the subclass's own instance fields. The
 * class also looks up a workspace's database id from its three identity attributes and formats
 * dates for subclasses.
 */
package com.welvitro.ready.db.repository.jdbc.dashboard;

import com.eviware.soapui.model.workspace.WorkspaceIdentity;
import com.eviware.soapui.support.StringUtils;
import com.welvitro.ready.db.repository.DashboardBaseRepository;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.annotation.Nullable;
import javax.sql.DataSource;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

/**
 * class for implementing CRUD operations for Dashboard base.
 */
public class JdbcDashboardBaseRepository implements DashboardBaseRepository {

    /**
     * A row must match all three attributes at once; a workspace that differs in name, id or path
     * alone is not found.
     */
    private static final String FIND_WORKSPACE_DB_ID = "SELECT w.id FROM workspace w"
            + " WHERE workspace_name = :workspace_name and workspace_id=:workspace_id and workspace_path=:workspace_path";

    private final NamedParameterJdbcTemplate jdbcTemplate;

    private final SimpleJdbcInsert jdbcInsert;

    /**
     * Definition of parameter holders for DashboardBase queries.
     */
    protected static class Params {
        /**
         * Named-parameter names shared by the dashboard queries; subclasses extend this class to
         * add their own.
         */
        static final String NEW_NAME = "new_name";
        static final String ID = "id";
        static final String MODEL_ITEM_ID = "model_item_id";
        static final String MODEL_ITEM_NAME = "model_item_name";
        static final String WORKSPACE_DB_ID = "workspace_db_id";
        static final String WORKSPACE_ID = "workspace_id";
        static final String WORKSPACE_NAME = "workspace_name";
        static final String WORKSPACE_PATH = "workspace_path";
        static final String PROJECT_ID = "project_id";
        static final String PROJECT_NAME = "project_name";
        static final String TESTSUITE_ID = "testsuite_id";
        static final String TEST_SUITE_NAME = "testsuite_name";
        static final String TESTCASE_ID = "testcase_id";
        static final String TEST_CASE_ID = "test_case_id";
        static final String TESTCASE_NAME = "testcase_name";
        static final String EXECUTION_ID = "execution_id";
        static final String STATUS_ID = "status_id";
        static final String STATUS_NAME = "status_name";
        static final String START_DATE = "start_date";
        static final String START_DATE_TIME = "start_date_time";
        static final String END_DATE = "end_date";
        static final String RESULT_ID = "result_id";
        static final String CHILD_RESULT_ID = "child_result_id";
        static final String TIME_TAKEN = "time_taken";
        static final String FAILED_COUNT = "failed_count";
        static final String PASSED_COUNT = "passed_count";
        static final String UNKNOWN_COUNT = "unknown_count";
    }

    protected static class ParamValues {

        static final String ALL_PROJECTS = "All Projects";
    }

    /**
     * Shared by every formatDate call on this instance; SimpleDateFormat keeps mutable state while
     * formatting.
     */
    private final SimpleDateFormat dateFormatter;

    /**
     * Constructor. Initializes data source, important helpers. Create SimpleJdbcInsert if there's a default table for insert.
     *
     * @param dataSource is instance of DataSource to be used for making DB transactions.
     */
    public JdbcDashboardBaseRepository(final DataSource dataSource) {

        // The transaction manager is used only to pass the same data source on to the template.
        DataSourceTransactionManager transactionManager = new DataSourceTransactionManager(dataSource);
        this.jdbcTemplate = new NamedParameterJdbcTemplate(transactionManager.getDataSource());

        // No insert table means no inserter, and getJdbcInsert then returns null, so add-style
        // methods need a subclass that names a table.
        if (StringUtils.isNullOrEmpty(getTableNameForInsert())) {
            this.jdbcInsert = null;
        } else {
            // usingGeneratedKeyColumns("id") makes executeAndReturnKey return the
            // database-generated id instead of inserting a value for it.
            this.jdbcInsert = new SimpleJdbcInsert(dataSource).withTableName(getTableNameForInsert())
                    .usingGeneratedKeyColumns("id");
        }
        // Four-digit year, then month and day padded to two digits, joined by hyphens, in the
        // JVM's default time zone.
        this.dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * Finds workspaceDbId. Looks it up by the three fields of WorkspaceIdentity.
     *
     * @param workspaceIdentity - triad of workspace attributes.
     * @return long workspaceDbId, or 0 if it can't be found.
     */
    @Override
    public long getWorkspaceDbId(final WorkspaceIdentity workspaceIdentity) {

        // Parameter names match the placeholders in FIND_WORKSPACE_DB_ID.
        SqlParameterSource params = new MapSqlParameterSource().addValue(Params.WORKSPACE_ID, workspaceIdentity.getId())
                .addValue(Params.WORKSPACE_NAME, workspaceIdentity.getName())
                .addValue(Params.WORKSPACE_PATH, workspaceIdentity.getPath());

        // No row or a null id becomes 0. Several rows or a database error propagate to the caller.
        try {
            Long id = jdbcTemplate.queryForObject(FIND_WORKSPACE_DB_ID, params, Long.class);
            return id == null ? 0 : id;

        } catch (EmptyResultDataAccessException e) {
            return 0;
        }

    }

    @Override
    public NamedParameterJdbcTemplate getJdbcTemplate() {
        return jdbcTemplate;
    }

    @Override
    @Nullable
    public String getTableNameForInsert() {
        // Default of no insert table, which leaves jdbcInsert null.
        return null;
    }

    @Override
    public SimpleJdbcInsert getJdbcInsert() {
        return jdbcInsert;
    }

    protected String formatDate(Date date) {
        return dateFormatter.format(date);
    }

}
