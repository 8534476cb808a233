/*
 * Stores CoverageResult rows in the coverage_result table through Spring JDBC named-parameter
 * queries, using the column-name constants as both SQL column names and parameter names. Every
 * read maps rows through CoverageResultRowMapper, and the list queries order by id. Inserts go
 * through SimpleJdbcInsert, which lets the database generate the id and writes it back into the
 * passed object. Update builds its SET clause from the same parameter names, so a column added
 * here must appear in both the parameter map and the row mapper.
 */
package com.welvitro.ready.db.repository.jdbc;

import com.google.inject.Inject;
import com.welvitro.ready.db.model.CoverageResult;
import com.welvitro.ready.db.repository.CoverageResultRepository;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

public class JdbcCoverageResultRepository implements CoverageResultRepository {
    private static final String ID = "id";
    private static final String PROJECT_ID = "project_id";
    private static final String INTERFACE_ID = "interface_id";
    private static final String NAME = "name";
    private static final String STARTED = "started";
    private static final String COVERAGE_COUNT = "coverage_count";
    private static final String ELEMENT_COUNT = "element_count";

    /**
     * Selects every column; the row mapper reads them by name, so column order in the table does
     * not matter.
     */
    private static final String QUERY_START = "select * from coverage_result";
    private static final String FIND_ALL = QUERY_START + " order by id";
    private static final String FIND_BY_ID = QUERY_START + " where id = :id";
    private static final String DELETE = "delete from coverage_result where id = :id";
    private static final String TRUNCATE_TABLE = "truncate table coverage_result";
    private static final String FIND_BY_PROJECT = QUERY_START + " where project_id = :project_id order by id";
    private static final String FIND_BY_INTERFACE_ID = QUERY_START + " where interface_id = :interface_id order by id";

    private final NamedParameterJdbcTemplate jdbcTemplate;
    private final SimpleJdbcInsert insert;
    private final TransactionTemplate transactionTemplate;

    /**
     * Builds one CoverageResult per row, reading all seven columns by their constant names.
     */
    private static class CoverageResultRowMapper implements RowMapper<CoverageResult> {
        @Override
        public CoverageResult mapRow(ResultSet resultSet, int rowNum) throws SQLException {
            CoverageResult coverageResult = new CoverageResult();
            coverageResult.setId(resultSet.getLong(ID));
            coverageResult.setProjectId(resultSet.getString(PROJECT_ID));
            coverageResult.setInterfaceId(resultSet.getString(INTERFACE_ID));
            coverageResult.setName(resultSet.getString(NAME));
            // Copies the JDBC Timestamp into a plain java.util.Date; a null started value would
            // throw here, so rows are expected to carry one.
            coverageResult.setStarted(new Date(resultSet.getTimestamp(STARTED).getTime()));
            coverageResult.setCoverageCount(resultSet.getLong(COVERAGE_COUNT));
            coverageResult.setElementCount(resultSet.getLong(ELEMENT_COUNT));
            return coverageResult;
        }
    }

    @Inject
    public JdbcCoverageResultRepository(DataSource dataSource) {
        // The JDBC template takes its DataSource from the transaction manager, so both share one
        // connection source; the insert is bound to coverage_result and asks the driver for the
        // generated id column.
        DataSourceTransactionManager transactionManager = new DataSourceTransactionManager(dataSource);
        this.jdbcTemplate = new NamedParameterJdbcTemplate(transactionManager.getDataSource());
        this.transactionTemplate = new TransactionTemplate(transactionManager);
        this.insert = new SimpleJdbcInsert(dataSource)
                .withTableName("coverage_result")
                .usingGeneratedKeyColumns(ID);
    }

    @Override
    public List<CoverageResult> findByProjectId(String projectId) {
        SqlParameterSource params = new MapSqlParameterSource().addValue(PROJECT_ID, projectId);
        return jdbcTemplate.query(FIND_BY_PROJECT, params, new CoverageResultRowMapper());
    }

    @Override
    public List<CoverageResult> findByInterfaceId(String interfaceId) {
        SqlParameterSource params = new MapSqlParameterSource().addValue(INTERFACE_ID, interfaceId);
        return jdbcTemplate.query(FIND_BY_INTERFACE_ID, params, new CoverageResultRowMapper());
    }

    @Override
    public void update(CoverageResult coverageResult) {
        // Keys are the column names, so the loop below can turn each key into a "column = :column"
        // assignment.
        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue(ID, coverageResult.getId())
                .addValue(PROJECT_ID, coverageResult.getProjectId())
                .addValue(INTERFACE_ID, coverageResult.getInterfaceId())
                .addValue(NAME, coverageResult.getName())
                .addValue(STARTED, coverageResult.getStarted())
                .addValue(COVERAGE_COUNT, coverageResult.getCoverageCount())
                .addValue(ELEMENT_COUNT, coverageResult.getElementCount());

        StringBuilder sb = new StringBuilder();

        sb.append("update coverage_result set ");
        // With the seven keys this yields "update coverage_result set id = :id,project_id =
        // :project_id,...,element_count = :element_count," before the trailing comma is removed;
        // id is also assigned its own value.
        for (String key : params.getValues().keySet()) {
            sb.append(key)
                    .append(" = :")
                    .append(key)
                    .append(',');
        }

        // Drops the comma left after the last assignment; the map always holds seven keys, so
        // there is always one to remove.
        sb.deleteCharAt(sb.length() - 1);
        sb.append(" where id=:id");

        // A row whose id does not exist is simply not changed; the affected-row count is not
        // checked.
        jdbcTemplate.update(sb.toString(), params);
    }

    @Override
    public List<CoverageResult> findAll() {
        return jdbcTemplate.query(FIND_ALL, new CoverageResultRowMapper());
    }

    @Override
    public CoverageResult findById(Long id) {
        SqlParameterSource params = new MapSqlParameterSource().addValue(ID, id);
        // Spring's queryForObject throws EmptyResultDataAccessException when no row matches,
        // rather than returning null.
        return jdbcTemplate.queryForObject(FIND_BY_ID, params, new CoverageResultRowMapper());
    }

    @Override
    public Long add(CoverageResult coverageResult) {
        // The id is left out so the database generates it.
        SqlParameterSource parameters = new MapSqlParameterSource()
                .addValue(PROJECT_ID, coverageResult.getProjectId())
                .addValue(INTERFACE_ID, coverageResult.getInterfaceId())
                .addValue(NAME, coverageResult.getName())
                .addValue(STARTED, coverageResult.getStarted())
                .addValue(COVERAGE_COUNT, coverageResult.getCoverageCount())
                .addValue(ELEMENT_COUNT, coverageResult.getElementCount());

        // The generated key comes back as a Number; it is stored on the passed object so the
        // caller's instance refers to the new row.
        Number number = insert.executeAndReturnKey(parameters);
        long id = number.longValue();
        coverageResult.setId(id);
        return id;
    }

    @Override
    public void delete(CoverageResult entry) {
        // Only the entry's id is used; its other fields play no part in which row is removed.
        SqlParameterSource params = new MapSqlParameterSource().addValue("id", entry.getId());
        jdbcTemplate.update(DELETE, params);
    }

    @Override
    public void deleteAll() {
        // Takes no parameters, so it runs through the plain JdbcOperations and removes every row
        // of the table.
        jdbcTemplate.getJdbcOperations().update(TRUNCATE_TABLE);
    }
}
