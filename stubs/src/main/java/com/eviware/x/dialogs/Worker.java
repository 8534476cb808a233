// Stand-in for the functional-test platform's background worker (no part holds the platform).
package com.eviware.x.dialogs;

public interface Worker {
    Object construct(XProgressMonitor monitor);

    void finished();

    boolean onCancel();

    abstract class WorkerAdapter implements Worker {
        public void finished() {
        }

        public boolean onCancel() {
            return false;
        }
    }
}
