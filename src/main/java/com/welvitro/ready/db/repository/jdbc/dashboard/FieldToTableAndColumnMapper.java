/*
 * Maps each "table.column" key to a SecureScanRun property name and Java type, and gives lookups
 * in both directions plus the property's reflected getter and setter. A static block fills two
 * shared static maps through add. Each constructor call then walks those maps to build its own
 * reverse maps and table set, and resolves the accessors on SecureScanRun. getSelect reads the
 * static map directly and builds a column list with aliases, which it caches per instance. Calling
 * add after an instance exists changes getFieldName and an uncached getSelect, but not that
 * instance's other maps.
 */
package com.welvitro.ready.db.repository.jdbc.dashboard;

import com.welvitro.ready.db.model.dashboard.SecureScanRun;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps SecureScanRun fields to database tables and columns and resolves their getters and setters.
 */
class FieldToTableAndColumnMapper {

    /**
     * Used only when an accessor cannot be found during construction.
     */
    private final static Logger logger = LoggerFactory.getLogger(FieldToTableAndColumnMapper.class);

    private static final String PROPERTY_GETTER_PREFIX = "get";
    private static final String PROPERTY_SETTER_PREFIX = "set";

    /**
     * Keyed by property name, so two keys naming the same property leave only the type from the
     * later add; the constructor passes this type as the setter's parameter type.
     */
    private static final Map<String, Class> fieldNameToType = new HashMap<>();

    /**
     * Master registry shared by every instance; a second add with the same key replaces the
     * property name, and HashMap iteration order, not the order of add calls, drives the
     * constructor and getSelect.
     */
    private static final Map<String, String> tableAndColumnToField = new HashMap<>();

    /**
     * Accessors of SecureScanRun, keyed by "table.column".
     */
    private final Map<String, Method> tableAndColumnToSetter = new HashMap<>();

    /**
     * Holds only keys for which both the getter and the setter were found.
     */
    private final Map<String, Method> tableAndColumnToGetter = new HashMap<>();

    /**
     * Reverse maps keyed by property name; if two keys named the same property, whichever entry is
     * iterated last would win.
     */
    private final Map<String, String> fieldNameToColumnName = new HashMap<>();

    private final Map<String, String> fieldNameToTableName = new HashMap<>();

    private final Map<String, String> fieldNameToTableAndColumn = new HashMap<>();

    /**
     * Distinct table prefixes of all keys that contain a dot, e.g. "workspace" once for its four
     * columns.
     */
    private final Set<String> tables = new HashSet<>();

    static {
        // Example: key "scan_result.id" with property "id" and type Long resolves to getId() and
        // setId(Long) on SecureScanRun.
        add("scan_result.id", Long.class, "id");

        add("workspace.workspace_name", String.class, "workspaceName");
        add("workspace.workspace_path", String.class, "workspacePath");
        add("workspace.workspace_id", String.class, "workspaceId");
        add("workspace.id", Long.class, "workspaceDbId");

        add("project.project_name", String.class, "projectName");
        add("project.model_item_id", String.class, "projectId");

        add("testsuite.testsuite_name", String.class, "testSuiteName");
        add("testsuite.model_item_id", String.class, "testSuiteId");

        add("testcase.testcase_name", String.class, "testCaseName");
        add("testcase.model_item_id", String.class, "testCaseId");

        // Class.getMethod matches parameter types exactly, so the setter must take
        // java.sql.Timestamp itself rather than a supertype.
        add("run_result.start_date_time", Timestamp.class, "started");
        add("run_result.time_taken", Long.class, "duration");

        add("execution.execution_id", String.class, "executionId");

        add("environment.environment_id", String.class, "environmentId");
        add("environment.environment_name", String.class, "environmentName");

        add("status.status_name", String.class, "status");

        add("request.request_name", String.class, "requestName");
        add("request.model_item_id", String.class, "requestId");

        add("security_test.security_test_name", String.class, "securityTestName");
        add("security_test.model_item_id", String.class, "securityTestId");

        add("scan.scan_name", String.class, "scanName");
        add("scan.model_item_id", String.class, "scanId");
    }

    public static void add(String tableAndColumn, Class type, String fieldName) {
        tableAndColumnToField.put(tableAndColumn, fieldName);
        fieldNameToType.put(fieldName, type);
    }

    /**
     * Joins with a dot, so ("project", "project_name") looks up "project.project_name"; unknown
     * pairs give null.
     */
    public String getFieldName(final String table, final String column) {
        return getFieldName(table + "." + column);
    }

    public String getFieldName(final String tableAndColumn) {
        return tableAndColumnToField.get(tableAndColumn);
    }

    public Method getSetter(final String table, final String column) {
        return getSetter(table + "." + column);
    }

    /**
     * Null when the key was never registered or its accessors were not found.
     */
    public Method getSetter(final String tableAndColumn) {
        return tableAndColumnToSetter.get(tableAndColumn);
    }

    public Method getGetter(final String table, final String column) {
        return getGetter(table + "." + column);
    }

    public Method getGetter(final String tableAndColumn) {
        return tableAndColumnToGetter.get(tableAndColumn);
    }

    public String getTable(final String field) {
        return fieldNameToTableName.get(field);
    }

    public String getColumn(final String field) {
        return fieldNameToColumnName.get(field);
    }

    public String getTableAndColumn(final String field) {
        return fieldNameToTableAndColumn.get(field);
    }

    public FieldToTableAndColumnMapper() {

        for (Map.Entry<String, String> mapping : tableAndColumnToField.entrySet()) {

            final String tableAndColumn = mapping.getKey();
            final String field = mapping.getValue();
            // Stored before the dot check, so a key without a valid dot still gets this mapping
            // but no table, column or accessors.
            fieldNameToTableAndColumn.put(field, tableAndColumn);

            int pointIndex = tableAndColumn.indexOf('.');
            // Skips a key with no dot (index -1) or a leading dot (index 0); for
            // "workspace.workspace_name" the index is 9, giving table "workspace" and column
            // "workspace_name".
            if (pointIndex <= 0) continue;

            final String table = tableAndColumn.substring(0, pointIndex);
            final String column = tableAndColumn.substring(pointIndex + 1);
            tables.add(table);
            fieldNameToColumnName.put(field, column);
            fieldNameToTableName.put(field, table);

            final String getterName = getGetterName(field);
            final String setterName = getSetterName(field);
            try {
                // getMethod finds public methods only, including inherited ones; a missing setter
                // throws before the getter is looked up.
                final Method setter = SecureScanRun.class.getMethod(setterName, fieldNameToType.get(field));
                final Method getter = SecureScanRun.class.getMethod(getterName);

                // Both maps are filled only after both lookups succeed, so a key has both
                // accessors or neither.
                tableAndColumnToGetter.put(tableAndColumn, getter);
                tableAndColumnToSetter.put(tableAndColumn, setter);
            } catch (NoSuchMethodException e) {
                // Only the message is logged and the loop continues, so a missing accessor shows
                // up later as a null from getGetter or getSetter.
                logger.error(e.getMessage());
            }
        }

    }

    /**
     * Builds the setter name of a SecureScanRun property.
     * @param fieldName - field name
     * @return "set" + capitalized field name
     */
    private static String getSetterName(String fieldName) {
        // Example: "testSuiteName" becomes "setTestSuiteName"; only the first character is
        // upper-cased.
        return PROPERTY_SETTER_PREFIX + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
    }

    /**
     * Builds the getter name of a SecureScanRun property.
     * @param fieldName - field name
     * @return "get" + capitalized field name
     */
    private static String getGetterName(String fieldName) {
        return PROPERTY_GETTER_PREFIX + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
    }

    /**
     * Built on the first getSelect call on this instance and reused after that.
     */
    private String selectCache = null;

    public String getSelect() {
        if (selectCache != null) return selectCache;
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> mapping : tableAndColumnToField.entrySet()) {
            final String tableAndColumn = mapping.getKey();
            // The alias comes from the property name through PropertyToColumnMapper, not from the
            // key's column.
            final String field = PropertyToColumnMapper.convertsVariableNameToColumnName(mapping.getValue());
            if (sb.length() > 0) {
                sb.append(", ");
            }
            // Each entry gives "table.column as alias " and entries are joined with ", "; their
            // order follows the HashMap iteration.
            sb.append(tableAndColumn).append(" as ").append(field).append(" ");
        }
        return selectCache = sb.toString();
    }

    /**
     * Returns the internal set itself, so changes by a caller affect this instance.
     */
    public Set<String> getTables() {
        return tables;
    }
}
