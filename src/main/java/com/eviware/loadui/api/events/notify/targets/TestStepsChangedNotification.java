/*
 * Reports that the test steps of a test case changed, identified by canvas, component and test
 * case ids.
 */
package com.eviware.loadui.api.events.notify.targets;

import com.eviware.loadui.api.events.notify.LoadUINotification;

public class TestStepsChangedNotification implements LoadUINotification {

    private String canvasId;
    private String testCaseId;
    private String componentId;

    /**
     * Parameter order is canvas, component, test case, which differs from the field order;
     * componentId must be passed second.
     */
    public TestStepsChangedNotification(String canvasId, String componentId, String testCaseId) {
        this.canvasId = canvasId;
        this.testCaseId = testCaseId;
        this.componentId = componentId;
    }

    public String getCanvasId() {
        return canvasId;
    }

    public String getTestCaseId() {
        return testCaseId;
    }

    public String getComponentId() {
        return componentId;
    }
}
