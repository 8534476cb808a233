/*
 * Storage for execution timestamps: it records one per started execution, counts them, and reports
 * whether the daily quota is exceeded.
 */
package com.welvitro.ready.testserver.resource;

import java.io.IOException;

public interface TimestampsProvider {

    int readExecutionsCount() throws IOException;

    void writeNewTimestamp() throws IOException;

    boolean dailyQuotaExceeded() throws IOException;

}
