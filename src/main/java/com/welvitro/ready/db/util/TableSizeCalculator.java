package com.welvitro.ready.db.util;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * Asks the database how much disk space tables take.
 */
public class TableSizeCalculator {

    private static final String TABLE_SIZE = "select disk_space_used(:table)";

    private TableSizeCalculator() {
    }

    /**
     * The summed size of the tables in bytes.
     */
    public static Long getSizeOfTables(NamedParameterJdbcTemplate jdbcTemplate, String... tables) {
        long size = 0;
        for (String table : tables) {
            Long tableSize = jdbcTemplate.queryForObject(TABLE_SIZE, new MapSqlParameterSource("table", table), Long.class);
            size += tableSize == null ? 0 : tableSize;
        }
        return size;
    }
}
