/*
 * Signals a change to a WsdlTestCase on a component and canvas. Of the three test case
 * notifications here, it is the only one that passes a caller-supplied think time to
 * AbstractTestCaseEvent.
 */
package com.eviware.loadui.api.events.notify.targets;

import com.eviware.loadui.api.events.AbstractTestCaseEvent;
import com.eviware.loadui.api.events.notify.LoadUINotification;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;

public class TestCaseUpdateNotification extends AbstractTestCaseEvent implements LoadUINotification {

    public TestCaseUpdateNotification(String componentId, WsdlTestCase testCase, long thinkTime, String canvasId) {

        super(componentId, testCase, thinkTime, canvasId);
    }
}
