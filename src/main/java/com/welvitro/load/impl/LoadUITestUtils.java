package com.welvitro.load.impl;

import com.eviware.loadui.impl.engine.LoadTestFacadeImpl;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.loadui.LoadUITestPro;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.model.load.LoadTestScenarioModelItem;
import com.google.inject.Singleton;
import com.welvitro.load.LoadUITest;
import com.welvitro.load.facade.LoadScenario;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Finds the load test behind a project's load test item; the engine holds one for each item.
 */
@Singleton
public class LoadUITestUtils
{
	private final Map<LoadTestModelItem, LoadUITest> loadTests = new WeakHashMap<>();

	public synchronized LoadUITest asLoadUITest( LoadTestModelItem modelItem )
	{
		return loadTests.computeIfAbsent( modelItem, item -> {
			WsdlProject project = item.getParent() instanceof WsdlProject ? (WsdlProject)item.getParent() : null;
			LoadTestFacadeImpl facade = new LoadTestFacadeImpl( item.getName(), item, project );
			return () -> facade;
		} );
	}

	/**
	 * The scenario of the load test that the scenario item belongs to, found by its name; null if
	 * the test has no such scenario.
	 */
	public synchronized LoadScenario scenarioByModelItem( LoadTestScenarioModelItem modelItem )
	{
		if( modelItem.getParent() instanceof LoadTestModelItem )
			for( Object scenario : asLoadUITest( (LoadTestModelItem)modelItem.getParent() ).getLoadTestFacade().getScenarios() )
				if( ( (LoadScenario)scenario ).getName().equals( modelItem.getName() ) )
					return (LoadScenario)scenario;
		return null;
	}

	/**
	 * Adds a copy of the load test, with its rate, scenarios and targets as they are now, to its
	 * project under the name.
	 */
	public LoadUITestPro cloneLoadUITest( LoadTestModelItem modelItem, String name )
	{
		( (LoadTestFacadeImpl)asLoadUITest( modelItem ).getLoadTestFacade() ).saveConfig();
		return ( (WsdlProject)modelItem.getParent() ).addLoadUITestCopy( modelItem.getConfig().getDomNode(), name );
	}
}
