/*
 * Exposes a running virt's configuration, context, transaction log, running state, start time,
 * request and response counts and assertion summary.
 */
package com.welvitro.servicev.core.engine;

import com.welvitro.servicev.core.model.AssertionSummaryContainer;
import com.welvitro.servicev.core.model.Virt;

public interface VirtRunner {

    Virt getVirt();

    VirtContext getVirtContext();

    TransactionLog getTransactionLog();

    boolean isRunning();

    long getLastStartedTime();

    long getRequestCounter();

    long getResponseCounter();

    AssertionSummaryContainer getVirtAssertionsSummary();
}
