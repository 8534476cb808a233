/*
 * Stores and queries security scan runs whose data is spread over many normalized dashboard
 * tables. add takes one flat SecureScanRun, gets parent ids from the addDistinct methods of the
 * repositories supplied by the registry, then inserts a run_result and a scan_result that link
 * them, and returns the scan_result id. Every read selects the columns given by
 * fieldToTableAndColumnMapper from a from/join clause that getJoin builds from INFORMATION_SCHEMA
 * foreign key metadata and caches after the first call. findBetweenDatesBy adds the per-scan date
 * window and turns a filter map into bound SQL conditions; the varargs overload folds key/value
 * pairs into that map.
 */
package com.welvitro.ready.db.repository.jdbc.dashboard;

import com.welvitro.ready.db.DashboardRepositoryRegistry;
import com.welvitro.ready.db.model.dashboard.RunResultEntry;
import com.welvitro.ready.db.model.dashboard.ScanResultEntry;
import com.welvitro.ready.db.model.dashboard.SecureScanRun;
import com.welvitro.ready.db.repository.EnvironmentRepository;
import com.welvitro.ready.db.repository.ExecutionRepository;
import com.welvitro.ready.db.repository.ProjectRepository;
import com.welvitro.ready.db.repository.RequestRepository;
import com.welvitro.ready.db.repository.RunResultRepository;
import com.welvitro.ready.db.repository.ScanRepository;
import com.welvitro.ready.db.repository.ScanResultRepository;
import com.welvitro.ready.db.repository.SecurityScanResultRepository;
import com.welvitro.ready.db.repository.SecurityTestRepository;
import com.welvitro.ready.db.repository.StatusRepository;
import com.welvitro.ready.db.repository.TestCaseRepository;
import com.welvitro.ready.db.repository.TestSuiteRepository;
import com.welvitro.ready.db.repository.WorkspaceRepository;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

public class JdbcSecurityScanResultRepository extends JdbcDashboardBaseRepository implements SecurityScanResultRepository {
    /**
     * Used only to build propertyToColumnMapper; the read queries take their tables from
     * fieldToTableAndColumnMapper instead.
     */
    private static final String TABLE_NAME = "secure_scan_run_stat";

    /**
     * Returns one row per foreign key column, paired with the primary key column it references. It
     * does this by joining each referential constraint to the key column usage of its primary key
     * constraint and of its foreign key constraint. The column aliases are quoted so that
     * ReferencesMapper can read them by exactly these names.
     */
    private static final String JOIN_QUERY ="""
                SELECT PK.TABLE_NAME AS "PKTABLE_NAME", PK.COLUMN_NAME AS "PKCOLUMN_NAME", FK.TABLE_NAME AS "FKTABLE_NAME", FK.COLUMN_NAME AS "FKCOLUMN_NAME"
                FROM INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS RC
                INNER JOIN (
                    SELECT tc.TABLE_NAME, COLUMN_NAME, tc.CONSTRAINT_NAME
                    FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE kcu
                    INNER JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS tc ON kcu.CONSTRAINT_NAME = tc.CONSTRAINT_NAME
                    WHERE tc.CONSTRAINT_TYPE = 'PRIMARY KEY'
                    ) AS PK ON PK.CONSTRAINT_NAME = RC.UNIQUE_CONSTRAINT_NAME
                INNER JOIN (
                    SELECT tc.TABLE_NAME, COLUMN_NAME, tc.CONSTRAINT_NAME
                    FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE kcu
                    INNER JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS tc ON kcu.CONSTRAINT_NAME = tc.CONSTRAINT_NAME
                    WHERE tc.CONSTRAINT_TYPE = 'FOREIGN KEY'
                    ) AS FK ON FK.CONSTRAINT_NAME = RC.CONSTRAINT_NAME;
                """;

    /**
     * For each scan, this keeps only the newest scan_result (highest id) whose run started between
     * start_date and end_date. BETWEEN includes both ends, and the cast drops the time of day. The
     * subquery refers to scan.id, so the scan table must be part of the join. The text ends in
     * "and ", so a condition has to follow it: each filter, or 1 = 1 when there is none.
     */
    private static final String WHERE = " where  scan_result.id in    (select scan_result.id as id from scan_result        join run_result on scan_result.result_id=run_result.id        where            scan_result.scan_id=scan.id           and (cast(run_result.start_date_time as date) BETWEEN :start_date and :end_date)        order by scan_result.id desc limit 1) and ";


    private class SecureTestRunRowMapper extends ReflectionRowMapper<SecureScanRun> {
        @Override
        public SecureScanRun mapRow(ResultSet resultSet, int i) throws SQLException {
            var entry = new SecureScanRun();
            return reflectMap(entry, resultSet);
        }
    }

    /**
     * Turns the foreign key rows into a map of table, then neighbouring table, then join
     * conditions. Each row is stored under both tables, so a lookup works from either side. For
     * example, PK scan.id with FK scan_result.scan_id gives "scan.id = scan_result.scan_id" under
     * both [scan][scan_result] and [scan_result][scan].
     */
    private class ReferencesMapper implements ResultSetExtractor<Map<String, Map<String, List<String>>>>{
        @Override
        public Map<String, Map<String, List<String>>> extractData(ResultSet rs) throws SQLException, DataAccessException {
            Map<String, /*joins*/Map<String, /*Conditions*/List<String>>> result = new HashMap<>();
            while (rs.next()) {
                // All names are lowercased, so the keys match no matter how the database reports
                // identifier case.
                String table1 = rs.getString("PKTABLE_NAME").toLowerCase();
                String pk = rs.getString("PKCOLUMN_NAME").toLowerCase();
                String table2 = rs.getString("FKTABLE_NAME").toLowerCase();
                String fk = rs.getString("FKCOLUMN_NAME").toLowerCase();
                String on = table1 + "." + pk + " = " + table2 + "." + fk;
                result.computeIfAbsent(table1, s->new HashMap<>()).computeIfAbsent(table2, s->new ArrayList<>()).add(on);
                result.computeIfAbsent(table2, s->new HashMap<>()).computeIfAbsent(table1, s->new ArrayList<>()).add(on);
            }
            return result;
        }
    }

    private final PropertyToColumnMapper propertyToColumnMapper;
    private final FieldToTableAndColumnMapper fieldToTableAndColumnMapper;

    private static final class SecurityScanResultParams extends Params {
    }

    /**
     * Takes every collaborator repository from the registry once; add calls each of them, so all
     * must be available when the registry is passed in.
     */
    public JdbcSecurityScanResultRepository(DataSource dataSource,  DashboardRepositoryRegistry repositoryRegistry){
        super(dataSource);
        this.fieldToTableAndColumnMapper = new FieldToTableAndColumnMapper();
        this.propertyToColumnMapper = new PropertyToColumnMapper(getJdbcTemplate(), TABLE_NAME);

        this.environmentRepository = repositoryRegistry.getEnvironmentRepository();
        this.workspaceRepository = repositoryRegistry.getWorkspaceRepository();
        this.projectRepository = repositoryRegistry.getProjectRepository();
        this.testSuiteRepository = repositoryRegistry.getTestSuiteRepository();
        this.testCaseRepository = repositoryRegistry.getTestCaseRepository();
        this.requestRepository = repositoryRegistry.getRequestRepository();
        this.securityTestRepository = repositoryRegistry.getSecurityTestRepository();
        this.scanRepository = repositoryRegistry.getScanRepository();
        this.scanResultRepository = repositoryRegistry.getScanResultRepository();
        this.runResultRepository = repositoryRegistry.getRunResultRepository();
        this.executionRepository = repositoryRegistry.getExecutionRepository();
        this.statusRepository = repositoryRegistry.getStatusRepository();
    }

    @Override
    public List<SecureScanRun> findAll() {
        // Has no WHERE clause, so it returns every row the join produces, not only the latest
        // scan_result per scan.
        return getJdbcTemplate().query(" select " + fieldToTableAndColumnMapper.getSelect() + getJoin(),
                new SecureTestRunRowMapper());
    }

    @Override
    public boolean isEmpty() {
        // Counts the rows of the joined tables, so emptiness depends on the join and not on one
        // table alone. The parameter source is empty because the query has no placeholders.
        if (getJdbcTemplate().queryForObject(" select count(*) " + getJoin(), new MapSqlParameterSource(), Integer.class)==0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public SecureScanRun findById(Long id) {
        // The mapped column name is used both in the condition and as the named parameter.
        // queryForObject throws if no row, or more than one row, matches.
        final String columnName = fieldToTableAndColumnMapper.getTableAndColumn("id");
        return getJdbcTemplate().queryForObject("select " + fieldToTableAndColumnMapper.getSelect() + getJoin() +" where " + columnName  + " = :" + columnName,
                        new MapSqlParameterSource().addValue(columnName, id), new SecureTestRunRowMapper());
    }

    @Override
    public Long add(SecureScanRun entry) {
        // A null entry returns null and writes nothing.
        if(entry == null) {
            return null;
        }

        // The order of these calls matters because later calls need earlier ids. The project id
        // feeds the suite and the environment, the suite id feeds the case, and the environment
        // and workspace ids feed the execution.
        Long projectId = projectRepository.addDistinct(entry.getProjectName(), entry.getProjectId());
        Long testSuiteId = testSuiteRepository.addDistinct(entry.getTestSuiteId(),entry.getTestSuiteName(),projectId);
        Long testCaseId = testCaseRepository.addDistinct(entry.getTestCaseId(),entry.getTestCaseName(),testSuiteId);
        Long envId = environmentRepository.addDistinct(entry.getEnvironmentId(),projectId, entry.getEnvironmentName());
        Long worksId = workspaceRepository.addDistinct(entry.getWorkspaceName(),entry.getWorkspaceId(),entry.getWorkspacePath());
        Long execId = executionRepository.addDistinct(entry.getExecutionId(),envId,worksId);

        RunResultEntry runEntry = new RunResultEntry();
        runEntry.setExecutionId(execId);
        runEntry.setStarted(entry.getStarted());
        // The status is stored by name through StatusRepository.addDistinct, which returns the id
        // of an existing row with that name or inserts a new one.
        runEntry.setStatusId(statusRepository.addDistinct(entry.getStatus()));
        runEntry.setTimeTaken(entry.getDuration());
        Long runResultId = runResultRepository.add(runEntry);

        // The request and the security test both hang off the test case, and the scan needs both
        // of their ids.
        Long requestId = requestRepository.addDistinct(entry.getRequestName(),entry.getRequestId(),testCaseId);
        Long securityTestId = securityTestRepository.addDistinct(entry.getSecurityTestName(),entry.getSecurityTestId(),testCaseId);
        Long scanId = scanRepository.addDistinct(entry.getScanName(),entry.getScanId(),requestId,securityTestId);

        // scan_result is the row that ties the run result to the scan; its generated id is the
        // value add returns.
        ScanResultEntry scanResultEntry = new ScanResultEntry();
        scanResultEntry.setResultId(runResultId);
        scanResultEntry.setScanId(scanId);
        Long id = scanResultRepository.add(scanResultEntry);
        scanResultEntry.setId(id);
        return id;
    }

    @Override
    public void delete(SecureScanRun entry) {
    }

    @Override
    public void deleteAll() {
    }

    @Override
    public List<SecureScanRun> findBetweenDatesBy(Date startDate, Date endDate, Object... filterParams) {
        Map<String, Object> filter = new HashMap<>();
        // Rounds the length down to an even number so that a trailing key without a value is
        // ignored. For example, with 5 arguments cnt is 4, so the pairs (0,1) and (2,3) are read
        // and element 4 is dropped. A pair with a null key or a null value is skipped, and a
        // repeated key keeps its last value.
        int cnt = filterParams.length/2*2;
        for(int i = 0; i < cnt; i+=2) {
            Object oKey = filterParams[i];
            if(oKey == null) {
                continue;
            }
            Object value = filterParams[i+1];
            if(value == null) {
                continue;
            }
            var key = oKey.toString();
            filter.put(key, value);
        }
        return findBetweenDatesBy(startDate, endDate, filter);
    }

    @Override
    public List<SecureScanRun > findBetweenDatesBy(Date startDate, Date endDate, Map<String, Object> filter) {
        // These names bind the :start_date and :end_date placeholders inside the WHERE subquery.
        var params = new MapSqlParameterSource()
                .addValue("start_date", startDate)
                .addValue("end_date", endDate);
        var where = new StringBuilder();

        for (var filterEntry : filter.entrySet()) {
            String propertyName = filterEntry.getKey();
            Object propertyValue = filterEntry.getValue();

            if (propertyValue == null) {
                continue;
            }

            // A property the mapper doesn't know is dropped without an error, so filtering on it
            // has no effect.
            String columnName = fieldToTableAndColumnMapper.getTableAndColumn(propertyName);
            if (columnName == null) {
                //unknown property
                continue;
            }

            if (where.length() > 0) {
                where.append(" and ");
            }
            // An Iterable value becomes an IN list with one named parameter per non-null element.
            // The counter grows only on non-null elements. For example, status = [A, null, B]
            // binds status0=A and status1=B and appends "col in ( :status0,  :status1) ".
            if (propertyValue instanceof Iterable) {
                var iv = (Iterable<?>) propertyValue;
                var sqlVariableToValue = new HashMap<String, Object>();
                int i = 0;
                for (var v : iv) {
                    if (v == null) {
                        continue;
                    }
                    var sqlVariableName = propertyName + String.valueOf(i);
                    sqlVariableToValue.put(sqlVariableName, v);
                    i++;
                }
                params.addValues(sqlVariableToValue);
                where.append(columnName).append(" in (");
                boolean paramAdded = false;
                for (var entry : sqlVariableToValue.entrySet()) {
                    if (paramAdded) {
                        where.append(", ");
                    }
                    where.append(" :").append(entry.getKey());
                    paramAdded = true;
                }
                where.append(") ");
            } else {
                //single value
                params.addValue(propertyName, propertyValue);
                where.append(columnName).append("=:").append(propertyName);
            }
        }

        // The date window always applies, so even with no filters only the newest scan_result per
        // scan within the range is returned.
        var sql = "select " + fieldToTableAndColumnMapper.getSelect() + getJoin() + WHERE + (where.length() > 0 ? where.toString() : "1 = 1");
        return getJdbcTemplate().query(sql, params, new SecureTestRunRowMapper());
    }

    /**
     * Filled on the first getJoin call and never reset, so schema changes made after that call are
     * not picked up by this instance.
     */
    private String joinCache = null;
    // Builds the "from ... join ... on ..." clause from the foreign key metadata; cached after the first call
    private String getJoin() {
        if(joinCache != null) {
            return joinCache;
        }
        var tables = fieldToTableAndColumnMapper.getTables();
        // Runs the metadata query only while the cache is empty.
        var joins = getJdbcTemplate().query(JOIN_QUERY, new ReferencesMapper());
        var sb = new StringBuilder();
        var joined = new HashSet<String>();
        // The first table in getTables order becomes the FROM table. Each later table is joined on
        // every condition that links it to a table in the mapped set. A table with no foreign key
        // relation at all is left out of the clause.
        for (var table: tables) {
            if(joined.contains(table)) {
                continue;
            }
            if(sb.isEmpty()) {
                sb.append(" from ").append(table).append("\n");
                continue;
            }
            var joinsForTable = joins.get(table);
            if(joinsForTable == null || joinsForTable.isEmpty()) {
                continue;
            }
            sb.append(" join ").append(table).append(" on ");
            int i = 0;
            for (var tableToJoin : joinsForTable.entrySet()) {
                var table2 = tableToJoin.getKey();
                // Conditions to tables outside the mapped set are skipped, so the clause names
                // only tables the select uses.
                if(!tables.contains(table2)){
                    continue;
                }
                var conditions = tableToJoin.getValue();
                for(var on : conditions) {
                    if (i > 0) {
                        sb.append(" and ");
                    }
                    sb.append(on);
                    i++;
                }
            }
            sb.append("\n");
            joined.add(table);
        }
        return joinCache = sb.toString();
    }
    /**
     * Collaborators taken from the registry in the constructor and used only by add.
     */
    private EnvironmentRepository environmentRepository;
    private WorkspaceRepository workspaceRepository;
    private ProjectRepository projectRepository;
    private TestSuiteRepository testSuiteRepository;
    private TestCaseRepository testCaseRepository;
    private RequestRepository requestRepository;
    private SecurityTestRepository securityTestRepository;
    private ScanRepository scanRepository;
    private ScanResultRepository scanResultRepository;
    private RunResultRepository runResultRepository;
    private ExecutionRepository executionRepository;
    private StatusRepository statusRepository;
}
