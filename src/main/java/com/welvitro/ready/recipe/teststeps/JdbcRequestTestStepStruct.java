package com.welvitro.ready.recipe.teststeps;

import com.welvitro.ready.recipe.assertions.AssertionStruct;

/**
 * A JDBC request step ("JDBC Request"): runs the SQL query on the connection.
 */
public class JdbcRequestTestStepStruct extends TestStepStruct {
    public String connectionString;
    public String sqlQuery;
    public AssertionStruct[] assertions;
}
