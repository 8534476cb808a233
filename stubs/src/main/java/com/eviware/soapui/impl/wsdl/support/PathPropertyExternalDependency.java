// Stand-in for the functional-test platform's dependency on a path property (no part holds the platform).
package com.eviware.soapui.impl.wsdl.support;

public class PathPropertyExternalDependency implements ExternalDependency {
    private String path;
    private final Type type;

    public PathPropertyExternalDependency(String path, Type type) {
        this.path = path;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void updatePath(String path) {
        this.path = path;
    }

    public Type getType() {
        return type;
    }
}
