/*
 * Trims and measures the dashboard result tables through a NamedParameterJdbcTemplate built on the
 * injected DataSource. deleteOldExecutions removes a bounded batch of the lowest-id execution
 * rows, then sweeps child_result rows that no run_result references. hasExecutions reports whether
 * any execution rows remain, and getResultsTableTotalSize sums the sizes of nine result tables
 * through TableSizeCalculator.
 */
package com.welvitro.ready.db.repository;

import com.google.inject.Inject;
import com.welvitro.ready.db.util.TableSizeCalculator;

import javax.sql.DataSource;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

public class DashboardTableCleaner {
    private static final String LIMIT = "limit";

    /**
     * The subquery sorts execution ids in ascending order and keeps the first :limit of them; with
     * ids 1 to 500 and a limit of 100, rows 1 to 100 are deleted.
     */
    private static final String DELETE_OLD_EXECUTIONS = "delete from execution ex where ex.id in(\n" +
        "select ex.id from execution ex\n" +
        "group by ex.id\n" +
        "order by ex.id\n" +
        "limit :" + LIMIT +
        ")";

    /**
     * Finds child results with no matching run_result.child_result_id through a left join; it
     * takes no parameters.
     */
    private static final String DELETE_NULL_CHILD_RESULTS = "delete from child_result cr where cr.id in(\n" +
        "select cr.id from child_result cr\n" +
        "left join run_result r on r.child_result_id = cr.id\n" +
        "where r.child_result_id is null)";

    private static final String EXECUTION_COUNT = "select count(*) from execution";

    private final NamedParameterJdbcTemplate jdbcTemplate;

    @Inject
    public DashboardTableCleaner(DataSource dataSource) {
        DataSourceTransactionManager transactionManager = new DataSourceTransactionManager(dataSource);
        jdbcTemplate = new NamedParameterJdbcTemplate(transactionManager.getDataSource());
    }

    public void deleteOldExecutions(int recordsCountForDelete) throws Exception {
        SqlParameterSource params = new MapSqlParameterSource().addValue(LIMIT, recordsCountForDelete);

        jdbcTemplate.update(DELETE_OLD_EXECUTIONS, params);
        // Runs after the execution delete, so it sees the tables as they are once those rows are
        // gone.
        jdbcTemplate.update(DELETE_NULL_CHILD_RESULTS, params);
    }

    public boolean hasExecutions() {
        SqlParameterSource params = new MapSqlParameterSource();

        long recordCount = jdbcTemplate.queryForObject(EXECUTION_COUNT, params, Long.class);
        if (recordCount != 0) {
            return true;
        }

        return false;
    }

    public Long getResultsTableTotalSize() {
        return TableSizeCalculator.getSizeOfTables(jdbcTemplate,
            "run_result",
            "project_result",
            "testsuite_result",
            "testcase_result",
            "loadui_test_result",
            "loadui_test_run_result",
            "scan_result",
            "execution",
            "child_result");
    }
}
