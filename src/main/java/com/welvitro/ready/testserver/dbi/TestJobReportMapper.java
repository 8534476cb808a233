/*
 * Rebuilds a full TestJobReport from an execution row, undoing the split made when a job is saved.
 * The summary column becomes the job report and the report column becomes the list of suite
 * reports, which is attached to it. One static ObjectMapper that ignores unknown properties is
 * shared by all rows.
 */
package com.welvitro.ready.testserver.dbi;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welvitro.ready.testserver.models.TestJobReport;
import com.welvitro.ready.testserver.models.TestSuiteResultReport;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.jdbi.v3.core.mapper.RowMapper;
import org.jdbi.v3.core.statement.StatementContext;

public class TestJobReportMapper implements RowMapper<TestJobReport> {

    /**
     * Unknown JSON fields are ignored, so stored JSON carrying properties the model lacks still
     * parses.
     */
    private static ObjectMapper objectMapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    @Override
    public TestJobReport map(ResultSet rs, StatementContext ctx) throws SQLException {
        String reportJson = rs.getString("summary");
        String testSuiteReportsJson = rs.getString("report");
        try {
            TestJobReport testJobSummary = objectMapper.readValue(reportJson, TestJobReport.class);
            List<TestSuiteResultReport> testSuiteResultReports = objectMapper.readValue(testSuiteReportsJson, new TypeReference<List<TestSuiteResultReport>>() {});
            testJobSummary.setTestSuiteResultReports(testSuiteResultReports);
            return testJobSummary;
        } catch (IOException e) {
            // A parse failure is rethrown as SQLException, which fails the whole query rather than
            // skipping the row.
            throw new SQLException("Unable to parse test job report", e);
        }
    }
}
