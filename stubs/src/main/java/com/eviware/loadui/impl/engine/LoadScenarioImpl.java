// Stand-in for the load engine's scenario: its targets, profile, limits and statistic variables.
package com.eviware.loadui.impl.engine;

import com.welvitro.load.facade.impl.targets.TestCaseLoadTarget;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.eviware.loadui.api.events.notify.profile.ProfileUpdateNotification;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.loadui.api.model.ProjectItem;
import com.eviware.loadui.api.model.SceneItem;
import com.eviware.loadui.api.statistics.Statistic;
import com.eviware.loadui.api.statistics.StatisticHolder;
import com.eviware.loadui.api.statistics.StatisticVariable;
import com.welvitro.load.facade.LoadFlowContolItem;
import com.welvitro.load.facade.LoadLoggingItem;
import com.welvitro.load.facade.LoadProfile;
import com.welvitro.load.facade.LoadProfileType;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTarget;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.load.facade.impl.profiles.FixedVUProfileType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoadScenarioImpl implements LoadScenario, SceneItem, StatisticHolder
{
	public static final String TIME_LIMIT = "Time";

	private final String id = UUID.randomUUID().toString();
	private final LoadTestFacadeImpl facade;
	private volatile String name;
	private volatile LoadProfile profile;
	private final List<LoadTarget> targets = new CopyOnWriteArrayList<>();
	private final List<LoadFlowContolItem> flowControls = new CopyOnWriteArrayList<>();
	private final List<LoadLoggingItem> loggingItems = new CopyOnWriteArrayList<>();
	private final Map<String, Long> limits = new ConcurrentHashMap<>();
	private final Map<String, ScenarioStatisticVariable> variables = ScenarioStatisticVariable.create( this );

	LoadScenarioImpl( LoadTestFacadeImpl facade, String name )
	{
		this.facade = facade;
		this.name = name;
		selectProfile( new FixedVUProfileType() );
	}

	@Override
	public String getId()
	{
		return id;
	}

	@Override
	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	@Override
	public LoadTestFacade getLoadTestFacade()
	{
		return facade;
	}

	@Override
	public SceneItem getSceneItem()
	{
		return this;
	}

	@Override
	public ProjectItem getProject()
	{
		return facade.getProjectItem();
	}

	@Override
	public void setLimit( String limitName, long value )
	{
		limits.put( limitName, value );
	}

	/**
	 * The limit of that name, 0 where none is set.
	 */
	public long getLimit( String limitName )
	{
		return limits.getOrDefault( limitName, 0L );
	}

	@Override
	public LoadProfile getLoadProfile()
	{
		return profile;
	}

	@Override
	public void selectProfile( LoadProfileType profileType )
	{
		profile = profileType.createProfile( id );
		ReadyApiCoreModule.getEventBus().post( new ProfileUpdateNotification( profile ) );
	}

	@Override
	public List<LoadTarget> getLoadTargets()
	{
		return targets;
	}

	public void addTarget( LoadTarget target )
	{
		targets.add( target );
	}

	@Override
	/**
	 * A new target for each test case of the load test's project.
	 */
	public List<LoadTarget> getAvailableTargets()
	{
		List<LoadTarget> available = new ArrayList<>();
		WsdlProject project = facade.getRAProject();
		if( project != null )
			for( WsdlTestSuite testSuite : project.getTestSuiteList() )
				for( WsdlTestCase testCase : testSuite.getTestCaseList() )
					available.add( new TestCaseLoadTarget( testCase, id, null ) );
		return available;
	}

	@Override
	public int getTargetIndex( LoadTarget target )
	{
		return targets.indexOf( target );
	}

	@Override
	public List<LoadFlowContolItem> getFlowContols()
	{
		return flowControls;
	}

	@Override
	public List<LoadLoggingItem> getLoggingItems()
	{
		return loggingItems;
	}

	@Override
	public StatisticVariable getStatisticVariable( String label )
	{
		return variables.get( label );
	}

	@Override
	public Collection<Statistic.Descriptor> getDefaultStatistics()
	{
		List<Statistic.Descriptor> statistics = new ArrayList<>();
		for( ScenarioStatisticVariable variable : variables.values() )
			statistics.addAll( variable.getStatistics() );
		return statistics;
	}
}
