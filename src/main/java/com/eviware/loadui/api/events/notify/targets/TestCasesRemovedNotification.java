/*
 * Reports a batch removal of test cases, holding the project they came from, a ProjectItem and the
 * list of removed test cases, all set in the constructor.
 */
package com.eviware.loadui.api.events.notify.targets;

import com.eviware.loadui.api.events.notify.LoadUINotification;
import com.eviware.loadui.api.model.ProjectItem;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.testsuite.TestCase;

import java.util.List;

public class TestCasesRemovedNotification implements LoadUINotification {

    private Project project;

    public Project getProject() {
        return project;
    }

    public ProjectItem getProjectItem() {
        return projectItem;
    }

    public List<? extends TestCase> getTestCases() {
        return testCases;
    }

    private final ProjectItem projectItem;

    /**
     * The list reference is stored as passed, so later changes to the caller's list show through
     * getTestCases.
     */
    private final List<? extends TestCase> testCases;

    public TestCasesRemovedNotification(Project project, ProjectItem projectItem, List<? extends TestCase> testCases) {
        this.project = project;
        this.projectItem = projectItem;
        this.testCases = testCases;
    }
}
