// Stand-in for the functional-test platform's progress dialog: runs a worker and keeps its result
// (no part holds the platform).
package com.eviware.soapui.support.components;

import com.eviware.x.dialogs.Worker;
import com.eviware.x.dialogs.XProgressMonitor;

public class ProgressDialogWithResult {
    private final String title;
    private final String label;
    private final int steps;
    private final String initialValue;
    private Object result;

    public ProgressDialogWithResult(String title, String label, int steps, String initialValue) {
        this.title = title;
        this.label = label;
        this.steps = steps;
        this.initialValue = initialValue;
    }

    /** Runs the worker in this thread, keeps what it constructs, then lets it finish. */
    public void run(Worker worker) throws Exception {
        XProgressMonitor monitor = (value, message) -> {
        };
        result = worker.construct(monitor);
        worker.finished();
    }

    public Object getResult() {
        return result;
    }

    public String getTitle() {
        return title;
    }
}
