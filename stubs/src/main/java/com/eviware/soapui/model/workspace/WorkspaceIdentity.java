// Stand-in for the functional-test platform's workspace identity: id, name and path (no part holds the platform).
package com.eviware.soapui.model.workspace;

public class WorkspaceIdentity {
    private final String id;
    private final String name;
    private final String path;

    public WorkspaceIdentity(String id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
