package com.eviware.loadui.api.events;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;

/**
 * An event about the test case that a target of a scenario runs.
 */
public abstract class AbstractTestCaseEvent
{
	private final String componentId;
	private final WsdlTestCase testCase;
	private final long thinkTime;
	private final String canvasId;

	public AbstractTestCaseEvent( String componentId, WsdlTestCase testCase, long thinkTime, String canvasId )
	{
		this.componentId = componentId;
		this.testCase = testCase;
		this.thinkTime = thinkTime;
		this.canvasId = canvasId;
	}

	/**
	 * The id of the target.
	 */
	public String getComponentId()
	{
		return componentId;
	}

	public WsdlTestCase getTestCase()
	{
		return testCase;
	}

	public long getThinkTime()
	{
		return thinkTime;
	}

	/**
	 * The id of the scenario.
	 */
	public String getCanvasId()
	{
		return canvasId;
	}
}
