// Stand-in for the functional-test platform's workspace identity (no part holds the platform).
// Provisional copy for the database area: only the members it calls.
package com.eviware.soapui.model.workspace;

public interface WorkspaceIdentity {
    String getId();

    String getName();

    String getPath();
}
