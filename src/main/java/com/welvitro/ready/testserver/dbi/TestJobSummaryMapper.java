/*
 * Reads only the summary JSON column of an execution row into a TestJobSummary. A static
 * ObjectMapper configured to ignore unknown properties is used for parsing. Rows whose JSON cannot
 * be parsed are logged and mapped to null.
 */
package com.welvitro.ready.testserver.dbi;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welvitro.ready.testserver.models.TestJobSummary;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.jdbi.v3.core.mapper.RowMapper;
import org.jdbi.v3.core.statement.StatementContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestJobSummaryMapper implements RowMapper<TestJobSummary> {

    private static Logger logger = LoggerFactory.getLogger(TestJobSummaryMapper.class);

    /**
     * Ignoring unknown properties lets a summary parse from JSON that holds more fields than
     * TestJobSummary has.
     */
    private static ObjectMapper objectMapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    @Override
    public TestJobSummary map(ResultSet rs, StatementContext ctx) throws SQLException {
        String json = rs.getString("summary");
        try {
            // The stored summary of a failed job also holds its report's message, which a summary
            // leaves out.
            return objectMapper.readValue(json, TestJobSummary.class);
        } catch (IOException e) {
            logger.error("Unable to parse test job summary: " + json, e);
            // Returning null means a bad row shows up as a null entry in the result list instead
            // of failing the whole query.
            return null;
        }
    }
}
