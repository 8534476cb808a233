/*
 * Copies one transaction row, including its log text, creation timestamp and transaction time,
 * into a TransactionDAO. Each column is copied as stored, without conversion.
 */
package com.welvitro.ready.testserver.dbi;

import com.welvitro.ready.testserver.model.TransactionDAO;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.jdbi.v3.core.mapper.RowMapper;
import org.jdbi.v3.core.statement.StatementContext;

public class TransactionsMapper implements RowMapper<TransactionDAO> {

    @Override
    public TransactionDAO map(ResultSet rs, StatementContext ctx) throws SQLException {
        TransactionDAO transactionDAO = new TransactionDAO(
                rs.getLong("id"),
                rs.getString("uuid"),
                rs.getLong("execution_id"),
                rs.getString("log"),
                rs.getTimestamp("created_at"),
                rs.getLong("transaction_time")
        );
        return transactionDAO;
    }
}
