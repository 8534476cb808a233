// Stand-in for the functional-test platform's flags that a commit or update is under way, so that
// saving and reloading a project do not interfere with it (no part holds the platform).
package com.eviware.soapui.plugins.vcs;

import java.util.concurrent.atomic.AtomicInteger;

public class VcsLoadSaveSupport {
    private static final AtomicInteger commits = new AtomicInteger();
    private static final AtomicInteger updates = new AtomicInteger();

    public static void startCommit() {
        commits.incrementAndGet();
    }

    public static void stopCommit() {
        commits.decrementAndGet();
    }

    public static void startUpdateProject() {
        updates.incrementAndGet();
    }

    public static void stopUpdateProject() {
        updates.decrementAndGet();
    }

    public static boolean isCommitting() {
        return commits.get() > 0;
    }

    public static boolean isUpdating() {
        return updates.get() > 0;
    }
}
