/*
 * Signals that a WsdlTestCase was added to a component on a canvas; all state is held by
 * AbstractTestCaseEvent.
 */
package com.eviware.loadui.api.events.notify.targets;

import com.eviware.loadui.api.events.AbstractTestCaseEvent;
import com.eviware.loadui.api.events.notify.LoadUINotification;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;

public class TestCaseAddedNotification extends AbstractTestCaseEvent implements LoadUINotification {

    public TestCaseAddedNotification(String componentId, WsdlTestCase testCase, String canvasId) {

        // Passes 0L in the slot where TestCaseUpdateNotification passes its think time.
        super(componentId, testCase, 0L, canvasId);
    }
}
