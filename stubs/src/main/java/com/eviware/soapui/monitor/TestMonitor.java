// Stand-in for the functional-test platform's monitor of running tests: the items, load tests and
// security tests running now and the last status of each item (no part holds the platform).
package com.eviware.soapui.monitor;

import com.eviware.soapui.model.testsuite.LoadTestRunner;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.security.SecurityTestRunner;
import com.welvitro.functional.actions.toolbar.notification.TestModelItemStoppedMessage;
import com.welvitro.ready.core.ReadyApiCoreModule;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class TestMonitor {
    private final Set<String> runningItems = ConcurrentHashMap.newKeySet();
    private final Set<String> runningLoadTests = ConcurrentHashMap.newKeySet();
    private final Set<String> runningSecurityTests = ConcurrentHashMap.newKeySet();
    private final Map<String, TestRunner.Status> lastRunStatus = new ConcurrentHashMap<>();
    private final List<TestMonitorListener> listeners = new CopyOnWriteArrayList<>();
    private final AtomicInteger runningCmdLineRunners = new AtomicInteger();
    private final AtomicInteger runningProcessTools = new AtomicInteger();

    public void addTestMonitorListener(TestMonitorListener listener) {
        listeners.add(listener);
    }

    public void removeTestMonitorListener(TestMonitorListener listener) {
        listeners.remove(listener);
    }

    public void modelItemStarted(String id) {
        runningItems.add(id);
    }

    public void modelItemFinished(String id, TestRunner.Status status) {
        runningItems.remove(id);
        if (status != null) {
            lastRunStatus.put(id, status);
        }
        ReadyApiCoreModule.getEventBus().post(new TestModelItemStoppedMessage(id));
    }

    public void testCaseStarted(TestCaseRunner runner) {
        for (TestMonitorListener listener : listeners) {
            listener.testCaseStarted(runner);
        }
    }

    public void testCaseFinished(TestCaseRunner runner) {
        for (TestMonitorListener listener : listeners) {
            listener.testCaseFinished(runner);
        }
    }

    public void loadTestStarted(LoadTestRunner runner) {
        runningLoadTests.add(runner.getLoadTest().getParent().getId());
        for (TestMonitorListener listener : listeners) {
            listener.loadTestStarted(runner);
        }
    }

    public void loadTestFinished(LoadTestRunner runner) {
        runningLoadTests.remove(runner.getLoadTest().getParent().getId());
        for (TestMonitorListener listener : listeners) {
            listener.loadTestFinished(runner);
        }
    }

    public void securityTestStarted(SecurityTestRunner runner) {
        runningSecurityTests.add(runner.getTestCase().getId());
        for (TestMonitorListener listener : listeners) {
            listener.securityTestStarted(runner);
        }
    }

    public void securityTestFinished(SecurityTestRunner runner) {
        runningSecurityTests.remove(runner.getTestCase().getId());
        for (TestMonitorListener listener : listeners) {
            listener.securityTestFinished(runner);
        }
    }

    public void cmdLineRunnerStarted(boolean started) {
        runningCmdLineRunners.addAndGet(started ? 1 : -1);
    }

    public void processToolStarted(boolean started) {
        runningProcessTools.addAndGet(started ? 1 : -1);
    }

    public boolean hasRunningCmdLineRunners() {
        return runningCmdLineRunners.get() > 0;
    }

    public boolean hasRunningProcessTools() {
        return runningProcessTools.get() > 0;
    }

    public boolean hasRunningTestModelItem(String id) {
        return runningItems.contains(id);
    }

    public boolean hasRunningLoadTest(TestCase testCase) {
        return testCase != null && runningLoadTests.contains(testCase.getId());
    }

    public boolean hasRunningSecurityTest(TestCase testCase) {
        return testCase != null && runningSecurityTests.contains(testCase.getId());
    }

    public boolean hasRunningTests() {
        return !runningItems.isEmpty() || !runningLoadTests.isEmpty() || !runningSecurityTests.isEmpty();
    }

    public TestRunner.Status getLastRunStatus(TestCase testCase) {
        return lastRunStatus.get(testCase.getId());
    }
}
