/*
 * Extends run-history pruning so that responses from some pruned executions are first copied into
 * test_step_learning_run. The number copied is the learning LIMIT minus the history limit. When
 * more executions are pruned than that, the newest ones for the test run's model item are chosen.
 * Each chosen execution's step rows with content are copied, with content type and status taken
 * from RESPONSE headers. The parent deletion then runs.
 */
package com.welvitro.ready.db.repository.jdbc.ml;

import com.google.inject.Inject;
import com.welvitro.ready.db.repository.TestRunMetadataRepository;
import com.welvitro.ready.db.repository.TestStepLearningRunEntryRepository;
import com.welvitro.ready.db.repository.jdbc.JdbcTestStepRunHistoryEntryRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

public class JdbcTestStepRunHistoryEntryRepositoryWithML extends JdbcTestStepRunHistoryEntryRepository {
    /**
     * Executions of the model item, newest first by id; distinct is applied to this list later.
     */
    private static final String SELECT_ORDERED_EXECUTIONS =
            "select execution_id from test_run_history where model_item_id = :model_item_id order by id desc";

    /**
     * Copies one execution's step rows with their Content-Type and #status# RESPONSE header
     * values, matched case-insensitively, and skips rows without response content. Content is
     * copied as stored, with no recompression.
     */
    private static final String MOVE_LEARNING_ENTRIES =
            "insert into test_step_learning_run (test_step_id, status, started, response_content, content_type, http_status) " +
                    "select r.test_step_id, r.status, r.started, r.response_content, h.header_value, s.header_value from test_step_run_history r " +
                    "left join http_header h on h.test_step_run_history_id = r.id and upper(h.header_name) = upper('Content-Type') and upper(h.header_type) = upper('RESPONSE')" +
                    "left join http_header s on s.test_step_run_history_id = r.id and upper(s.header_name) = upper('#status#') and upper(s.header_type) = upper('RESPONSE')" +
                    "where execution_id = :execution_id and response_content is not null";

    @Inject
    public JdbcTestStepRunHistoryEntryRepositoryWithML(DataSource dataSource, TestRunMetadataRepository testRunMetadataRepository) {
        super(dataSource, testRunMetadataRepository);
    }

    // Copies responses of runs about to be deleted into the learning table before they are removed
    @Override
    protected void deleteOldRuns(List<String> oldRunExecutionIds, Integer historyLimit, String testRunModelItemId) {
        // With LIMIT 3 and history limit 1, up to two pruned executions are copied; a history
        // limit of 3 or more gives zero or less and copies nothing.
        int numberOfRunsToKeep = TestStepLearningRunEntryRepository.LIMIT - historyLimit;
        if (numberOfRunsToKeep > 0) {
            List<SqlParameterSource> batch = new ArrayList<>();
            // The database is queried to choose only when more executions are pruned than can be
            // copied; otherwise every pruned execution is copied.
            List<String> runsToKeep = oldRunExecutionIds.size() > numberOfRunsToKeep ?
                    limitOldExecutionsList(oldRunExecutionIds, testRunModelItemId, numberOfRunsToKeep) :
                    oldRunExecutionIds;
            for (String executionId : runsToKeep) {
                SqlParameterSource insertParameters = new MapSqlParameterSource().addValue("execution_id", executionId);
                batch.add(insertParameters);
            }
            // Skips the batch when no executions were chosen.
            if (!batch.isEmpty()) {
                jdbcTemplate.batchUpdate(MOVE_LEARNING_ENTRIES, batch.toArray(new SqlParameterSource[batch.size()]));
            }
        }
        // Must come after the copy, because MOVE_LEARNING_ENTRIES reads the history rows this call
        // removes.
        super.deleteOldRuns(oldRunExecutionIds, historyLimit, testRunModelItemId);
    }

    private List<String> limitOldExecutionsList(List<String> oldRunExecutionIds, String testRunModelItemId, int numberOfRunsToKeep) {
        SqlParameterSource selectParameters = new MapSqlParameterSource().addValue("model_item_id", testRunModelItemId);
        List<String> orderedRuns = jdbcTemplate.query(SELECT_ORDERED_EXECUTIONS, selectParameters,
                (rs, rowNum) -> rs.getString("execution_id"));
        // Keeps pruned ids in the newest-first order of the full list; for example, ordered [e9,
        // e8, e7] with pruned [e7, e8] and one to keep yields [e8].
        return orderedRuns.stream()
                .distinct()
                .filter(executionId -> oldRunExecutionIds.contains(executionId))
                .limit(numberOfRunsToKeep).collect(Collectors.toList());
    }
}
