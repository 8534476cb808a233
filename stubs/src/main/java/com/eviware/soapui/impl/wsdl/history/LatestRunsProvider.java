// Stand-in for the functional-test platform's provider of the latest and baseline runs of a test
// (no part holds the platform): the runs kept in this session.
package com.eviware.soapui.impl.wsdl.history;

import com.google.inject.Singleton;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Singleton
public class LatestRunsProvider {
    private final Map<Object, SecurityTestRun> latestRuns = new ConcurrentHashMap<>();
    private final Map<Object, SecurityTestRun> baselineRuns = new ConcurrentHashMap<>();

    public void addRun(Object test, SecurityTestRun run) {
        latestRuns.put(test, run);
    }

    public void setBaselineRun(Object test, SecurityTestRun run) {
        baselineRuns.put(test, run);
    }

    public SecurityTestRun getLatestRun(Object test) {
        return latestRuns.get(test);
    }

    public SecurityTestRun getBaselineRun(Object test) {
        return baselineRuns.get(test);
    }
}
