package com.welvitro.ready.testserver.log;

import com.welvitro.har.model.HarLogRoot;

/**
 * Reads back the recorded message exchanges of a test job.
 */
public interface MessageExchangeReader {
    HarLogRoot getMessageExchanges(String executionId);
}
