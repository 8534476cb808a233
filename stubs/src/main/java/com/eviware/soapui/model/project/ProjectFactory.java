// Stand-in for the functional-test platform's project factory (no part holds the platform).
package com.eviware.soapui.model.project;

import com.eviware.soapui.model.workspace.Workspace;

public interface ProjectFactory<T extends Project> {
    T createNew() throws Exception;

    T createNew(String path, Workspace workspace) throws Exception;

    T createNew(String path, String password) throws Exception;
}
