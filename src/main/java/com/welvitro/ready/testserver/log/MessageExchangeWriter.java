package com.welvitro.ready.testserver.log;

import com.eviware.soapui.model.testsuite.MessageExchangeTestStepResult;

import java.io.IOException;

/**
 * Stores the request and response of a finished test step under its transaction id.
 */
public interface MessageExchangeWriter {
    void persistMessageExchange(MessageExchangeTestStepResult result, String transactionId, long executionDbId) throws IOException;
}
