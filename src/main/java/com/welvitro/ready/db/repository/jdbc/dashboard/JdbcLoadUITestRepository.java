/*
 * Maps rows of the loadui_test table to LoadUITestEntry objects and back through Spring JDBC,
 * using named-parameter SQL held in constants. Reads go through the inner row mapper, which copies
 * the id, model item id, test name and project id columns. add hands the same columns except id to
 * the inherited insert helper and writes the generated key back into the entry. Besides lookup by
 * id, rows can be looked up, counted and renamed by model item id, so that column serves callers
 * as a second key.
 */
package com.welvitro.ready.db.repository.jdbc.dashboard;

import com.welvitro.ready.db.model.dashboard.LoadUITestEntry;
import com.welvitro.ready.db.repository.LoadUITestRepository;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.annotation.Nullable;
import javax.sql.DataSource;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

public class JdbcLoadUITestRepository extends JdbcDashboardBaseRepository implements LoadUITestRepository {
    private static final String TABLE_NAME = "loadui_test";
    private static final String SELECT = "SELECT * FROM " + TABLE_NAME;
    private static final String FIND_ALL = SELECT + " order by id";
    private static final String TRUNCATE_TABLE = "TRUNCATE TABLE " + TABLE_NAME;
    private static final String FIND_BY_ID = SELECT + " where id = :id";

    /**
     * Builds one entry per result row; a SQL NULL in id or project_id comes back as 0, because
     * ResultSet.getLong maps NULL to 0.
     */
    private class LoadUITestRowMapper implements RowMapper<LoadUITestEntry> {
		@Override
		public LoadUITestEntry mapRow(ResultSet rs, int rowNum) throws SQLException {
            LoadUITestEntry entry = new LoadUITestEntry();
			entry.setId(rs.getLong("id"));
            entry.setModelItemId(rs.getString("model_item_id"));
            entry.setLoadUITestName(rs.getString(LoadUITestParams.LOADUI_TEST_NAME));
            entry.setProjectId(rs.getLong("project_id"));
			return entry;
		}
	}
	
	/**
	 * Holds the test-name column name, so the mapper and add read and write the same column.
	 */
	private static final class LoadUITestParams extends JdbcDashboardBaseRepository.Params {
		static final String LOADUI_TEST_NAME = "loadui_test_name";
	}

	private static final String DELETE_BY_ID = String.format("DELETE FROM %s where id = :id", TABLE_NAME);
    private static final String FIND_BY_MODEL_ID = SELECT + " WHERE model_item_id=:model_item_id";
    /**
     * Matches on model item id rather than id, so every row sharing that model item id gets the
     * new name together.
     */
    private static final String RENAME_LOADUI_TEST = String.format("UPDATE %s t SET t.loadui_test_name = :new_name WHERE t.model_item_id=:model_item_id"
                    , TABLE_NAME);
    private static final String FIND_COUNT = String.format("SELECT count(*) FROM %s WHERE model_item_id=:model_item_id"
            , TABLE_NAME);



    public JdbcLoadUITestRepository(DataSource dataSource) {
		super(dataSource);
	}

	/**
	 * Names the table that this repository's inherited insert helper writes to.
	 */
	@Nullable
	@Override
    public String getTableNameForInsert() {
		return TABLE_NAME;
	}

    @Override
	public List<LoadUITestEntry> findAll() {
		return getJdbcTemplate().query(FIND_ALL, new LoadUITestRowMapper());
	}

	@Override
    public LoadUITestEntry findById(final Long id) {
        SqlParameterSource namedparameters = new MapSqlParameterSource("id", id);
		return getJdbcTemplate().queryForObject(FIND_BY_ID, namedparameters, new LoadUITestRowMapper());
	}

	@Override
    public Long add(LoadUITestEntry entry) {
		SqlParameterSource parameters = new MapSqlParameterSource()
                .addValue("model_item_id", entry.getModelItemId())
                .addValue(LoadUITestParams.LOADUI_TEST_NAME, entry.getLoadUITestName())
                .addValue("project_id", entry.getProjectId())
				;
		Number id = getJdbcInsert().executeAndReturnKey(parameters);
		long longId = id.longValue();
		entry.setId(longId);
		return longId;
	}

	@Override
    public void delete(LoadUITestEntry entry) {
		SqlParameterSource namedparameters = new MapSqlParameterSource("id", entry.getId());
		getJdbcTemplate().update(DELETE_BY_ID, namedparameters);
	}

	@Override
    public void deleteAll() {
		// The statement takes no parameters, so it runs through the plain JDBC operations behind
		// the named-parameter template and empties the whole table at once.
		getJdbcTemplate().getJdbcOperations().update(TRUNCATE_TABLE);
	}

    @Override
    public boolean hasLoadUITest(String modelItemId) {
        SqlParameterSource namedparameters = new MapSqlParameterSource("model_item_id", modelItemId);
        // count(*) always yields exactly one row, so queryForObject always has a value: three
        // matching rows give 3 and true, no match gives 0 and false.
        int count = getJdbcTemplate().queryForObject(FIND_COUNT, namedparameters, Integer.class);
        if (count != 0) {
            return true;
        }
        return false;
    }

    @Override
    public LoadUITestEntry getLoadUITest(String modelItemId) {
        SqlParameterSource namedparameters = new MapSqlParameterSource().addValue("model_item_id", modelItemId);
        return getJdbcTemplate().queryForObject(FIND_BY_MODEL_ID, namedparameters, new LoadUITestRowMapper());
    }

    @Override
    public int renameLoadUITest(String modelItemId, String newName) {
        SqlParameterSource namedparameters = new MapSqlParameterSource("model_item_id", modelItemId)
                .addValue("new_name", newName);
        // Every row carrying this model item id is renamed. The result is the number of rows
        // changed, or 0 when nothing matches; a failed rename is passed on to the caller.
        return getJdbcTemplate().update(RENAME_LOADUI_TEST, namedparameters);
    }
}
