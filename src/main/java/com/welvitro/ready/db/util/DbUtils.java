package com.welvitro.ready.db.util;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Helpers for reading columns that the repositories store compressed.
 */
public class DbUtils {

    private DbUtils() {
    }

    /**
     * Reads the blob column and reverses Compression.compress; SQL NULL gives null.
     */
    public static byte[] getBytesFromBlob(ResultSet resultSet, String column) throws SQLException {
        return Compression.decompress(resultSet.getBytes(column));
    }
}
