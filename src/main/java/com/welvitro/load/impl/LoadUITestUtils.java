package com.welvitro.load.impl;

import com.eviware.loadui.impl.engine.LoadTestFacadeImpl;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.google.inject.Singleton;
import com.welvitro.load.LoadUITest;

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
}
