/*
 * Reuses AbstractTestCaseEvent's payload of component identifier, WsdlTestCase, think time and
 * canvas identifier as a command, and the constructor forwards all four unchanged.
 */
package com.eviware.loadui.api.events.command.targets;

import com.eviware.loadui.api.events.AbstractTestCaseEvent;
import com.eviware.loadui.api.events.command.LoadUICommand;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;

public class TestCaseUpdateCommand extends AbstractTestCaseEvent implements LoadUICommand
{
	public TestCaseUpdateCommand( String componentId, WsdlTestCase testCase, long thinkTime, String canvasId )
	{
		super( componentId, testCase, thinkTime, canvasId );
	}
}
