/*
 * Builds a PdfReport from one result row by reading the report_data column as bytes, for
 * ExecutionsDBI's report queries.
 */
package com.welvitro.ready.testserver.dbi;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.jdbi.v3.core.mapper.RowMapper;
import org.jdbi.v3.core.statement.StatementContext;

public class PdfReportMapper implements RowMapper<PdfReport> {
    @Override
    public PdfReport map(ResultSet rs, StatementContext ctx) throws SQLException {
        return new PdfReport( rs.getBytes("report_data"));
    }
}
