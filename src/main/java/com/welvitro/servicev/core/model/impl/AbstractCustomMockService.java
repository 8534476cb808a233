package com.welvitro.servicev.core.model.impl;

import com.eviware.soapui.model.project.Project;

/**
 * A virt of a protocol other than SOAP and REST, kept in its project.
 */
public abstract class AbstractCustomMockService {

    private final Project project;
    private final String name;

    protected AbstractCustomMockService(Project project, String name) {
        this.project = project;
        this.name = name;
    }

    public Project getProject() {
        return project;
    }

    public String getName() {
        return name;
    }
}
