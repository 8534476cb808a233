package com.welvitro.load.converter;

import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.model.project.Project;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.load.impl.LoadUITestUtils;

/**
 * Turns the load test items of an open project into the load tests that the load module shows
 * and runs; an item already turned keeps its load test.
 */
@Singleton
public class LoadTestConverter
{
	private final LoadUITestUtils loadUITestUtils;

	@Inject
	public LoadTestConverter( LoadUITestUtils loadUITestUtils )
	{
		this.loadUITestUtils = loadUITestUtils;
	}

	public void convertLoadTests( Project project )
	{
		for( LoadTestModelItem item : project.getLoadUITestList() )
			loadUITestUtils.asLoadUITest( item );
	}
}
