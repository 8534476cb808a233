/*
 * Fills an entity from the current result set row by calling its setters: each column label is
 * turned into a camel-case name, prefixed with set, and looked up as a public method taking the
 * value's runtime class. Found setters are cached per label in columnToSetter, so later rows
 * mapped by the same instance skip the lookup; columns with a null value or no matching setter are
 * passed over.
 */
package com.welvitro.ready.db.repository.jdbc.dashboard;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public abstract class ReflectionRowMapper<ENTRY> implements RowMapper<ENTRY>{

    private static final String PROPERTY_SETTER_PREFIX = "set";
    
    /**
     * Holds only successful lookups, so a column with no setter is looked up again on every row; a
     * cached setter keeps the parameter type of the first value seen for that label.
     */
    private final Map<String,Method> columnToSetter = new HashMap<>();

    /**
     * Splits on runs of underscores and capitalises each part, lowering the rest: WORKSPACE_DB_ID
     * and workspace__db_id both give WorkspaceDbId; empty parts from leading underscores are
     * dropped.
     */
    public static String convertColumnNameToVariableName(String columnName) {
        if (columnName == null) {
            return "";
        }
        String [] words = columnName.split("_+");
        StringBuilder variable = new StringBuilder();
        for (String word : words) {
            if (!word.isEmpty()) {
                String upper_first = "" + Character.toUpperCase(word.charAt(0));
                String variableName = upper_first + word.substring(1).toLowerCase();
                variable.append(variableName);
            }
        }
        return variable.toString();
    }
    
    protected ENTRY reflectMap(Object entity, ResultSet resultSet) throws SQLException {
        final ResultSetMetaData metaData    = resultSet.getMetaData();
        final int               metaSize    = metaData.getColumnCount();
        
        for (int col_index = 1; col_index <= metaSize; col_index++) {
            Object fieldValue = resultSet.getObject(col_index);
            // A null value has no class to search by, so the setter is not called and the field
            // keeps whatever the entity already held.
            if (fieldValue != null) {
                String columnName = metaData.getColumnLabel(col_index);
                Method setter = columnToSetter.get(columnName);
                if (setter == null) {
                    String setterCore = convertColumnNameToVariableName(columnName);
                    String setterName = PROPERTY_SETTER_PREFIX + setterCore;
                    
                    try {
                        // The parameter type must equal the value's class: a Long value finds
                        // setId(Long) but not setId(long).
                        setter = entity.getClass().getMethod(setterName, fieldValue.getClass());
                        setter.setAccessible(true);
                        columnToSetter.put(columnName, setter);
                    } catch (NoSuchMethodException noMethod) {
                        // no matching setter: the column is skipped
                    }
                }
                if (setter != null) {
                    try {
                        setter.invoke(entity, fieldValue);
                    } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                        // value could not be set: the column is skipped
                    }
                }
                
            }
        }
        
        // The cast is unchecked, so the caller must pass an entity of type ENTRY.
        return (ENTRY)entity;
    }
    
    
}
