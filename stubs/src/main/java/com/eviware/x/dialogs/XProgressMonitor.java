// Stand-in for the functional-test platform's progress monitor (no part holds the platform).
package com.eviware.x.dialogs;

public interface XProgressMonitor {
    void setProgress(int value, String message);
}
