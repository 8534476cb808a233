// Stand-in for the functional-test platform's runner of a classic load test (no part holds the
// platform): each thread runs the test case over and over; every interval the strategy may change
// the thread count, and threads are started or let go to match it until the time limit.
package com.eviware.soapui.impl.wsdl.loadtest;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.wsdl.loadtest.strategy.LoadStrategy;
import com.eviware.soapui.impl.wsdl.support.AbstractTestRunner;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCaseRunner;
import com.eviware.soapui.model.testsuite.LoadTestRunner;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.support.types.StringToObjectMap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class WsdlLoadTestRunner extends AbstractTestRunner<WsdlLoadTest, WsdlLoadTestRunContext> implements LoadTestRunner {
    static final long INTERVAL = 100;

    private final StringToObjectMap properties;
    private final AtomicInteger runCount = new AtomicInteger();
    private final AtomicInteger failedCount = new AtomicInteger();
    private final AtomicInteger activeThreads = new AtomicInteger();
    private int peakThreadCount;

    public WsdlLoadTestRunner(WsdlLoadTest loadTest, StringToObjectMap properties) {
        super(loadTest, new WsdlLoadTestRunContext(loadTest, properties));
        this.properties = properties;
    }

    public WsdlLoadTest getLoadTest() {
        return getTestRunnable();
    }

    public int getRunCount() {
        return runCount.get();
    }

    public int getFailedCount() {
        return failedCount.get();
    }

    /** The most threads that ran the test case at once. */
    public int getPeakThreadCount() {
        return peakThreadCount;
    }

    @Override
    protected void internalRun(WsdlLoadTestRunContext runContext) throws Exception {
        WsdlLoadTest loadTest = getLoadTest();
        LoadStrategy strategy = loadTest.getLoadStrategy();
        if (strategy != null) {
            strategy.beforeLoadTest(this, runContext);
        }
        SoapUI.getTestMonitor().loadTestStarted(this);
        List<Thread> threads = new ArrayList<>();
        try {
            long end = System.currentTimeMillis() + loadTest.getTimeLimit();
            while (getStatus() == TestRunner.Status.RUNNING && System.currentTimeMillis() < end) {
                if (strategy != null) {
                    strategy.recalculate(this, runContext);
                }
                threads.removeIf(thread -> !thread.isAlive());
                synchronized (this) {
                    if (System.currentTimeMillis() >= end) {
                        break;
                    }
                    while (activeThreads.get() < loadTest.getThreadCount()) {
                        activeThreads.incrementAndGet();
                        Thread thread = new Thread(() -> runTestCase(end), loadTest.getName() + " thread");
                        threads.add(thread);
                        thread.start();
                    }
                    peakThreadCount = Math.max(peakThreadCount, activeThreads.get());
                }
                Thread.sleep(INTERVAL);
            }
        } finally {
            for (Thread thread : threads) {
                thread.join();
            }
            if (strategy != null) {
                strategy.afterLoadTest(this, runContext);
            }
            SoapUI.getTestMonitor().loadTestFinished(this);
        }
    }

    /** Runs the case until the run ends or there are more threads than the count asks for. */
    private void runTestCase(long end) {
        WsdlLoadTest loadTest = getLoadTest();
        while (getStatus() == TestRunner.Status.RUNNING && System.currentTimeMillis() < end) {
            WsdlTestCaseRunner runner = new WsdlTestCaseRunner(loadTest.getTestCase(), properties);
            runner.start(false);
            runCount.incrementAndGet();
            if (runner.getStatus() == TestRunner.Status.FAILED) {
                failedCount.incrementAndGet();
            }
            synchronized (this) {
                if (activeThreads.get() > loadTest.getThreadCount()) {
                    activeThreads.decrementAndGet();
                    return;
                }
            }
        }
        activeThreads.decrementAndGet();
    }
}
