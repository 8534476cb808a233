package com.welvitro.ready.testserver.log;

import javax.ws.rs.NotFoundException;

/**
 * No recorded transaction with this id belongs to the test job.
 */
public class TransactionDataNotFoundException extends NotFoundException {

    public TransactionDataNotFoundException(String executionId, String transactionId) {
        super("Transaction '" + transactionId + "' of test job '" + executionId + "' was not found");
    }
}
