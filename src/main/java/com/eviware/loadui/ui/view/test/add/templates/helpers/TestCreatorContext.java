package com.eviware.loadui.ui.view.test.add.templates.helpers;

import com.eviware.loadui.util.BeanInjector;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.load.impl.LoadUITestUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * What the steps of a new load test from a template share: the project, the template, the load
 * test once it is made, and the statistics that the steps added to it.
 */
public class TestCreatorContext
{
	private final WsdlProject project;
	private final LoadUICreatorTemplate loadUICreatorTemplate;
	private final List<String> addedStatistics = new ArrayList<>();
	private final List<String> addedMonitorStatistics = new ArrayList<>();
	private LoadTestModelItem loadTestModelItem;

	public TestCreatorContext( WsdlProject project, LoadUICreatorTemplate loadUICreatorTemplate )
	{
		this.project = project;
		this.loadUICreatorTemplate = loadUICreatorTemplate;
	}

	public WsdlProject getProject()
	{
		return project;
	}

	public LoadUICreatorTemplate getLoadUICreatorTemplate()
	{
		return loadUICreatorTemplate;
	}

	public LoadTestModelItem getLoadTestModelItem()
	{
		return loadTestModelItem;
	}

	public void setLoadTestModelItem( LoadTestModelItem loadTestModelItem )
	{
		this.loadTestModelItem = loadTestModelItem;
	}

	/**
	 * The load test behind the new load test item.
	 */
	public LoadTestFacade getLoadTestFacade()
	{
		return BeanInjector.getBean( LoadUITestUtils.class ).asLoadUITest( loadTestModelItem ).getLoadTestFacade();
	}

	public void registerAddedStatistic( String variableName )
	{
		addedStatistics.add( variableName );
	}

	public void registerAddedMonitorStatistic( String variableName )
	{
		addedMonitorStatistics.add( variableName );
	}

	public List<String> getAddedStatistics()
	{
		return addedStatistics;
	}

	public List<String> getAddedMonitorStatistics()
	{
		return addedMonitorStatistics;
	}
}
