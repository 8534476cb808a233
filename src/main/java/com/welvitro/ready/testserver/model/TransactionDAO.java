package com.welvitro.ready.testserver.model;

import java.sql.Timestamp;

/**
 * A row of the transaction table: one recorded message exchange of a job, as HAR JSON.
 */
public class TransactionDAO {

    private final long id;
    private final String uuid;
    private final long executionId;
    private final String transactionLog;
    private final Timestamp createdAt;
    private final long transactionTime;

    public TransactionDAO(long id, String uuid, long executionId, String transactionLog, Timestamp createdAt, long transactionTime) {
        this.id = id;
        this.uuid = uuid;
        this.executionId = executionId;
        this.transactionLog = transactionLog;
        this.createdAt = createdAt;
        this.transactionTime = transactionTime;
    }

    public String getUuid() {
        return uuid;
    }

    public String getTransactionLog() {
        return transactionLog;
    }
}
