package com.welvitro.load.facade.impl.targets;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.welvitro.load.facade.LoadTarget;

import java.util.UUID;

/**
 * A target that runs a functional test case, then waits its think time.
 */
public class TestCaseLoadTarget implements LoadTarget
{
	/**
	 * The id that a target is created with before it has one of its own.
	 */
	static final String NO_ID = "empty";

	private final String id;
	private final String sceneId;
	private volatile WsdlTestCase testCase;
	private volatile int thinkTime;

	public TestCaseLoadTarget( WsdlTestCase testCase, String sceneId, String id )
	{
		this.testCase = testCase;
		this.sceneId = sceneId;
		this.id = id == null || NO_ID.equals( id ) ? UUID.randomUUID().toString() : id;
	}

	@Override
	public String getId()
	{
		return id;
	}

	public String getSceneId()
	{
		return sceneId;
	}

	public WsdlTestCase getTestCase()
	{
		return testCase;
	}

	public void setTestCase( WsdlTestCase testCase )
	{
		this.testCase = testCase;
	}

	/**
	 * Milliseconds to wait after each run of the test case.
	 */
	public int getThinkTime()
	{
		return thinkTime;
	}

	public void setThinkTime( int thinkTime )
	{
		this.thinkTime = thinkTime;
	}
}
