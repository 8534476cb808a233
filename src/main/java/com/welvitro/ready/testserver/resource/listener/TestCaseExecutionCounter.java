/*
 * Counts test case runs and test step runs per execution id, in two concurrent maps of atomic
 * counters that grow on each event and are read or dropped by id. A run whose context carries a
 * calling WsdlTestRunContext under the property key below is charged to the caller's execution id,
 * so nested runs add to the outer execution's totals. beforeRun adds to the case count; beforeStep
 * first delegates to the parent adapter, then adds to the step count.
 */
package com.welvitro.ready.testserver.resource.listener;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStep;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TestCaseExecutionCounter extends SpreadingTestRunListenerAdapter {
    /**
     * Property key looked up on the run context; only a WsdlTestRunContext value redirects
     * counting to its execution id.
     */
    private static final String callingContextKey = "#CallingTestRunContext#";
    private final Map<String, AtomicInteger> casesCounters = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> stepsCounters = new ConcurrentHashMap<>();

    @Override
    public void beforeRun(TestCaseRunner testRunner, TestCaseRunContext runContext) {
        incrementCasesCounter(runContext);
    }
    /**
     * Falls back to the context's own execution id when the property is absent or of another type.
     */
    private String resolveExecutionId(TestCaseRunContext runContext) {
        return (runContext.getProperty(callingContextKey) instanceof WsdlTestRunContext) ?
                ((WsdlTestRunContext) runContext.getProperty(callingContextKey)).getExecutionId() :
                runContext.getExecutionId();
    }
    private void incrementCounter(String key, Map<String, AtomicInteger> counters) {
        // computeIfAbsent creates the counter atomically, so the first event for a key yields 1
        // even under concurrent calls.
        counters.computeIfAbsent(key, k -> new AtomicInteger()).incrementAndGet();
    }
    @Override
    public void beforeStep(TestCaseRunner testRunner, TestCaseRunContext runContext, TestStep testStep) {
        super.beforeStep(testRunner, runContext, testStep);
        incrementCounter(resolveExecutionId(runContext), stepsCounters);
    }
    private void incrementCasesCounter(TestCaseRunContext runContext) {
        incrementCounter(resolveExecutionId(runContext), casesCounters);
    }
    public int getCasesCounter(String executionId) {
        AtomicInteger counter = casesCounters.get(executionId);
        // An id never counted, or already cleared, reads as 0.
        return (counter == null) ? 0 : counter.intValue();
    }
    public int getStepsCounter(String executionId) {
        AtomicInteger counter = stepsCounters.get(executionId);
        return (counter == null) ? 0 : counter.intValue();
    }
    /**
     * Entries are removed only here, so ids that are never cleared stay in both maps.
     */
    public void clearExecutionCounts(String executionId) {
        casesCounters.remove(executionId);
        stepsCounters.remove(executionId);
    }
}
