// Stand-in for the functional-test platform's external dependency of a project: a file or folder that
// it reads (no part holds the platform).
package com.eviware.soapui.impl.wsdl.support;

public interface ExternalDependency {
    enum Type {
        FILE, FOLDER, URL
    }

    String getPath();

    void updatePath(String path);

    Type getType();
}
