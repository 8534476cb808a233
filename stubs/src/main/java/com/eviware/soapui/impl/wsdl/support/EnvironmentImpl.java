// Stand-in for the functional-test platform's project environment (no part holds the platform).
package com.eviware.soapui.impl.wsdl.support;

import com.eviware.soapui.config.EnvironmentConfig;
import com.eviware.soapui.config.PropertyConfig;
import com.eviware.soapui.model.environment.Environment;
import com.eviware.soapui.model.project.Project;

import java.util.List;

public class EnvironmentImpl implements Environment {
    private final EnvironmentConfig config;
    private final Project project;

    public EnvironmentImpl(EnvironmentConfig config, Project project) {
        this.config = config;
        this.project = project;
    }

    public String getName() {
        return config.getName();
    }

    public Project getProject() {
        return project;
    }

    public String getEndpoint() {
        return config.getEndpoint();
    }

    public List<PropertyConfig> getPropertyConfigs() {
        return config.getProperties().getPropertyList();
    }

    public String getPropertyValue(String name) {
        for (PropertyConfig property : getPropertyConfigs()) {
            if (name.equals(property.getName())) {
                return property.getValue();
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return getName();
    }
}
