/*
 * Turns an object's public getters into named SQL parameters for one table. getColumnList reads
 * the table's column names once with a show columns query and caches them in the columns set. map
 * then walks the entry's public no-argument methods whose names start with get, converts each name
 * to an upper-case underscored column name, and adds the getter's non-null value only when that
 * name is in the column set. The static converters split camel case at upper-case letters and join
 * the parts with underscores.
 */
package com.welvitro.ready.db.repository.jdbc.dashboard;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

/**
 * Converts properties of object to columns. The column names are derived from getters
 */
public class PropertyToColumnMapper {

    private static final String PROPERTY_GETTER_PREFIX = "get";
    /**
     * Equals 4, so a method named just get is never treated as a getter.
     */
    private static final int    MIN_LENGTH_OF_GETTER   = PROPERTY_GETTER_PREFIX.length() + 1;
    private static final String GET_COLUMNS            = "show columns from ";

    private static final Logger logger = LoggerFactory.getLogger(PropertyToColumnMapper.class);

    private final NamedParameterJdbcTemplate jdbcTemplate;
    private final String                     tableName;
    /**
     * Filled on the first getColumnList call and then reused; if the query finds no columns the
     * set stays empty and the query runs again on the next call.
     */
    private final Set<String>                columns = new HashSet<>();

    public PropertyToColumnMapper(NamedParameterJdbcTemplate jdbcTemplate, String tableName) {
        this.jdbcTemplate = jdbcTemplate;
        this.tableName    = tableName;
    }

    public Set<String> getColumnList() {
        if (columns.isEmpty()) {
            // The extractor adds into the shared field and returns it, so the first call and all
            // later ones hand out the same set object.
            return jdbcTemplate.query(GET_COLUMNS + tableName, new ResultSetExtractor<Set<String>>() {
                @Override
                public Set<String> extractData(ResultSet resultSet) throws SQLException, DataAccessException {
                    while (resultSet.next()) {
                        columns.add(resultSet.getString("COLUMN_NAME"));
                    }
                    return columns;
                }
            });
        }
        return columns;
    }

    public SqlParameterSource map(Object entry) {
        return map(entry, getColumnList());
    }
    
    /**
     * A null entry gives an empty parameter source. Names are matched exactly, so the column set
     * must hold the upper-case form; getMethods also lists inherited public methods, so getClass
     * becomes CLASS and is added only if the table has such a column.
     */
    public SqlParameterSource map(Object entry, Set<String> columns) {
        final MapSqlParameterSource parameters = new MapSqlParameterSource();
        if (entry != null) {
            for (Method method : entry.getClass().getMethods()) {
                String method_name = method.getName();
                if (method_name.length() >= MIN_LENGTH_OF_GETTER 
                    && method.getParameterCount() == 0 
                    && method_name.startsWith(PROPERTY_GETTER_PREFIX)) {
                    String column_name = convertGetterNameToColumnName(method_name);
                    if (columns.contains(column_name)) {
                        method.setAccessible(true);
                        try {
                            Object value = method.invoke(entry);
                            // Null values are left out, so the source has no entry for that column
                            // rather than a SQL NULL.
                            if (value != null) {
                                parameters.addValue(column_name, value);
                            }
                        } catch (IllegalAccessException | InvocationTargetException e) {
                            // A failing getter is logged and its column skipped; mapping continues
                            // with the other methods.
                            logger.error(e.getMessage(), e);
                        }
                    }
                }
            }
        }
        return parameters;                
    }

    /**
     * Drops the first three characters without checking that they spell get, then converts the
     * rest, so getWorkspaceName gives WORKSPACE_NAME; a name shorter than three characters is
     * returned unchanged and a null one as the empty string.
     */
    public static String convertGetterNameToColumnName(String getterName) {
        if (getterName == null) {
            return "";
        }
        if (getterName.length() < PROPERTY_GETTER_PREFIX.length()) {
            return getterName;
        }
        String property_name = getterName.substring(PROPERTY_GETTER_PREFIX.length());
        return convertsVariableNameToColumnName(property_name);
    }
    
    public static String convertsVariableNameToColumnName(String variableName) {
        if (variableName == null) {
            return "";
        }
        return convertsVariableNameToColumnName(variableName, true);
    }
    
    /**
     * A new word starts at each upper-case letter after the first character, and the words are
     * joined with underscores: workspaceDbId gives WORKSPACE_DB_ID, while runs of capitals split
     * letter by letter, so URLPath gives U_R_L_PATH. An empty name yields the empty string.
     */
    public static String convertsVariableNameToColumnName(String variableName, boolean upper) {
        if (variableName == null) {
            return "";
        }
        final int length = variableName.length();
        final List<String> words = new ArrayList<>();
        int start = 0;
        
        for (int i=1; i< length; i++) {
            char chatAt = variableName.charAt(i);
            if (Character.isUpperCase(chatAt)) {
                String word = variableName.substring(start, i);
                start = i;
                if (!word.isEmpty()) {
                    words.add(upper ? word.toUpperCase() : word.toLowerCase());
                }
            }
        }
        
        // last word
        String word = variableName.substring(start);
        // The tail from the last upper-case letter is always added, even when it is the whole
        // name.
        words.add( upper ? word.toUpperCase() : word.toLowerCase() );
        return String.join("_", words);
    }
}
