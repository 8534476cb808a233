// Stand-in for the functional-test platform's result of activating version control for a project
// (no part holds the platform).
package com.eviware.soapui.plugins.vcs;

public enum ActivationStatus {
    SUCCESSFUL, FAILED, CANCELLED
}
