// Stand-in for the functional-test platform's registry of project factories: "wsdl" makes projects
// of this platform (no part holds the platform).
package com.eviware.soapui.model.project;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.workspace.Workspace;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProjectFactoryRegistry {
    private static final Map<String, ProjectFactory<? extends Project>> factories = new ConcurrentHashMap<>();

    static {
        factories.put("wsdl", new ProjectFactory<WsdlProjectPro>() {
            public WsdlProjectPro createNew() {
                return new WsdlProjectPro();
            }

            public WsdlProjectPro createNew(String path, Workspace workspace) throws Exception {
                return path == null || !new java.io.File(path).exists() ? createNamed(path) : new WsdlProjectPro(path, workspace);
            }

            public WsdlProjectPro createNew(String path, String password) throws Exception {
                return path == null || !new java.io.File(path).exists() ? createNamed(path) : new WsdlProjectPro(path, password);
            }

            private WsdlProjectPro createNamed(String path) {
                WsdlProjectPro project = new WsdlProjectPro();
                project.setPath(path);
                return project;
            }
        });
    }

    public static ProjectFactory<? extends Project> getProjectFactory(String type) {
        return factories.get(type);
    }

    public static void registerProjectFactory(String type, ProjectFactory<? extends Project> factory) {
        factories.put(type, factory);
    }
}
