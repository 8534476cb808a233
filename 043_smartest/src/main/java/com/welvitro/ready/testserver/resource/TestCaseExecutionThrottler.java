/*
 * Thin layer over a TimestampsProvider: starting a test case writes a new timestamp, and the quota
 * and count queries are passed on unchanged. The public constructor gets its provider from
 * GuiceResourceProvider, and the package-private one takes a provider directly.
 */
package com.welvitro.ready.testserver.resource;

import com.welvitro.ready.smartest.GuiceResourceProvider;

import java.io.IOException;

public class TestCaseExecutionThrottler {

    private final TimestampsProvider timestampsProvider;

    public TestCaseExecutionThrottler() throws IOException {
        this(GuiceResourceProvider.getTimestampsProvider());
    }

    TestCaseExecutionThrottler(TimestampsProvider timestampsProvider) throws IOException {
        this.timestampsProvider = timestampsProvider;
    }

    public void testCaseExecutionStarted() throws IOException {
        timestampsProvider.writeNewTimestamp();
    }

    public boolean quotaExceeded() throws IOException {
        return timestampsProvider.dailyQuotaExceeded();
    }

    public int readExecutionsCount() throws IOException {
        return timestampsProvider.readExecutionsCount();
    }

}
