// Stand-in for the load engine's load test: holds its scenarios, scripts, runs and results,
// carries out the commands that the load screens post for it, and starts a LoadTestRun. It reads and writes its rate, scenarios,
// runs, statistics page and assertions in the load test item of the project file.
package com.eviware.loadui.impl.engine;

import com.eviware.loadui.impl.statistics.ExecutionManagerImpl;
import com.eviware.loadui.api.events.command.project.ProjectPropertyUpdateCommand;
import com.eviware.loadui.api.events.command.scenario.LoadScenarioCreateCommand;
import com.eviware.loadui.api.events.command.scenario.LoadScenarioUpdateCommand;
import com.eviware.loadui.api.events.command.targets.AddLoopCommand;
import com.eviware.loadui.api.events.command.targets.AddTargetToScenarioCommand;
import com.eviware.loadui.api.events.command.targets.MoveTargetToPositionCommand;
import com.eviware.loadui.api.events.command.targets.RemoveLoopFromScenarioCommand;
import com.eviware.loadui.api.events.command.targets.UpdateLoopCommand;
import com.eviware.loadui.api.events.command.targets.RemoveTargetFromScenarioCommand;
import com.eviware.loadui.api.events.command.targets.TestCaseUpdateCommand;
import com.eviware.loadui.api.events.notify.scenario.LoadScenarioCreatedNotification;
import com.eviware.loadui.api.events.notify.scenario.LoadScenarioUpdateNotification;
import com.eviware.loadui.api.events.notify.targets.AddLoopNotification;
import com.eviware.loadui.api.events.notify.targets.AddTargetToScenarioNotification;
import com.eviware.loadui.api.events.notify.targets.LoopRemovedNotification;
import com.eviware.loadui.api.events.notify.targets.MoveTargetToPositionNotification;
import com.eviware.loadui.api.events.notify.targets.UpdateLoopNotification;
import com.eviware.loadui.api.events.notify.targets.TargetRemovedNotification;
import com.eviware.loadui.api.events.notify.targets.TestCaseUpdateNotification;
import com.eviware.loadui.api.events.notify.test.TestCompletedNotification;
import com.eviware.loadui.api.events.notify.test.TestStartedNotification;
import com.eviware.loadui.api.events.notify.test.TestStoppedNotification;
import com.eviware.loadui.api.statistics.store.Execution;
import com.eviware.loadui.api.statistics.store.ExecutionManager;
import com.welvitro.load.facade.LoadDistributionType;
import com.welvitro.load.facade.LoadFlowContolItem;
import com.welvitro.load.facade.LoadTarget;
import com.eviware.soapui.SoapUI;
import com.eviware.soapui.config.LoadUITestConfig;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.support.ProjectListenerAdapter;
import com.welvitro.load.facade.LoadProfileType;
import com.welvitro.load.facade.impl.profiles.BurstVUProfileType;
import com.welvitro.load.facade.impl.profiles.FixedVUProfileType;
import com.welvitro.load.facade.impl.profiles.RampSequenceRateProfileType;
import com.welvitro.load.facade.impl.profiles.RampSequenceVUProfileType;
import com.welvitro.load.facade.impl.profiles.RampUpVUProfileType;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.load.facade.MonitoringMonitor;
import com.welvitro.load.facade.MonitoringServer;
import com.welvitro.load.facade.panels.LoadUIPanelData;
import com.welvitro.load.facade.panels.LoadUIPanelsData;
import com.welvitro.load.facade.impl.flow.LoadLoopFlowControlItem;
import com.welvitro.load.facade.impl.targets.TestCaseLoadTarget;
import com.welvitro.load.facade.transactionLog.LoadTransactionTable;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import groovy.util.ObservableList;
import net.engio.mbassy.listener.Handler;
import net.engio.mbassy.listener.Listener;
import net.engio.mbassy.listener.References;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.eviware.loadui.api.assertion.Tolerance;
import com.eviware.loadui.api.events.notify.assertion.AssertionListChangeNotification;
import com.eviware.loadui.api.statistics.Statistic;
import com.eviware.loadui.api.statistics.StatisticHolder;
import com.eviware.loadui.api.statistics.StatisticVariable;
import com.eviware.loadui.api.statistics.model.ChartGroup;
import com.eviware.loadui.api.statistics.model.StatisticsPage;
import com.eviware.loadui.api.statistics.model.chart.line.LineChartView;
import com.eviware.loadui.impl.statistics.StatisticsHelper;
import com.eviware.loadui.impl.statistics.model.StatisticsPageImpl;
import com.eviware.loadui.util.assertion.RangeConstraint;
import com.eviware.loadui.util.statistics.StatisticItem;
import com.eviware.soapui.support.UISupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import com.welvitro.load.facade.agent.LoadCloudAgents;
import com.welvitro.load.impl.facade.agent.LoadCloudAgentsImpl;

@Listener( references = References.Strong )
public class LoadTestFacadeImpl implements LoadTestFacade, ExecutionManager
{
	private final ReadyApiEventBus eventBus = ReadyApiCoreModule.getEventBus();
	private static final LoadProfileType[] PROFILE_TYPES = { new FixedVUProfileType(), new BurstVUProfileType(),
			new RampUpVUProfileType(), new RampSequenceVUProfileType(), new RampSequenceRateProfileType() };
	private final String title;
	private final LoadTestModelItem loadTestModelItem;
	private final WsdlProject project;
	private final Map<String, Map<String, String>> panelsData = new ConcurrentHashMap<>();
	private final LoadProjectItem projectItem = new LoadProjectItem();
	private final ObservableList scenarios = new ObservableList( new CopyOnWriteArrayList<>() );
	private final ObservableList statistics = new ObservableList( new CopyOnWriteArrayList<>() );
	private final List<Object> assertions = new CopyOnWriteArrayList<>();
	private final List<MonitoringServer> monitoringServers = Collections.emptyList();
	private final StatisticsPage statisticsPage = new StatisticsPageImpl();
	private final Map<String, Object> properties = new ConcurrentHashMap<>();
	private final List<Execution> executions = new CopyOnWriteArrayList<>();
	private final TransactionTable transactionTable = new TransactionTable();
	private volatile String setupScript = "";
	private volatile String teardownScript = "";
	private volatile LoadTestRun currentRun;
	private volatile Execution currentExecution;

	public LoadTestFacadeImpl( String title )
	{
		this( title, null, null );
	}

	/**
	 * The load test of a project's load test item.
	 */
	public LoadTestFacadeImpl( String title, LoadTestModelItem loadTestModelItem, WsdlProject project )
	{
		this.title = title;
		this.loadTestModelItem = loadTestModelItem;
		this.project = project;
		eventBus.register( this );
		if( loadTestModelItem != null && project != null )
		{
			readConfig( loadTestModelItem.getConfig() );
			loadTestModelItem.getConfig().setLoaduiProject( getProjectId() );
			project.addProjectListener( new ProjectListenerAdapter()
			{
				@Override
				public void beforeSave( Project savedProject )
				{
					writeConfig( loadTestModelItem.getConfig() );
				}
			} );
		}
	}

	/**
	 * Reads the rate and the scenarios that the project file holds for this load test; a target
	 * names its test case by suite and case.
	 */
	private void readConfig( LoadUITestConfig config )
	{
		if( config.getRate() > 0 )
			projectItem.setRate( config.getRate() );
		for( Element element : config.getScenarioList() )
		{
			LoadScenarioImpl scenario = createScenario( element.getAttribute( "name" ) );
			if( !element.getAttribute( "timeLimit" ).isEmpty() )
				scenario.setLimit( LoadScenarioImpl.TIME_LIMIT, Long.parseLong( element.getAttribute( "timeLimit" ) ) );
			for( LoadProfileType type : PROFILE_TYPES )
				if( type.getName().equals( element.getAttribute( "profile" ) ) )
					scenario.selectProfile( type );
			NodeList targets = element.getElementsByTagName( "target" );
			for( int i = 0; i < targets.getLength(); i++ )
			{
				Element target = (Element)targets.item( i );
				WsdlTestSuite testSuite = project.getTestSuiteByName( target.getAttribute( "testSuite" ) );
				WsdlTestCase testCase = testSuite == null ? null : testSuite.getTestCaseByName( target.getAttribute( "testCase" ) );
				if( testCase == null )
					continue;
				TestCaseLoadTarget loadTarget = new TestCaseLoadTarget( testCase, scenario.getId(), null );
				if( !target.getAttribute( "thinkTime" ).isEmpty() )
					loadTarget.setThinkTime( Integer.parseInt( target.getAttribute( "thinkTime" ) ) );
				scenario.addTarget( loadTarget );
			}
		}
		for( Element element : config.getExecutionList() )
			executions.add( ExecutionImpl.read( element ) );
		for( Element element : config.getChartGroupList() )
		{
			ChartGroup group = statisticsPage.createChartGroup( LineChartView.class.getName(), element.getAttribute( "label" ) );
			group.setGroupType( element.getAttribute( "type" ) );
			List<StatisticItem> items = new ArrayList<>();
			NodeList statistics = element.getElementsByTagName( "statistic" );
			for( int i = 0; i < statistics.getLength(); i++ )
			{
				Element statistic = (Element)statistics.item( i );
				int place = Integer.parseInt( statistic.getAttribute( "scenario" ) );
				if( place < scenarios.size() )
					items.add( new StatisticItem( statistic.getAttribute( "variable" ), statistic.getAttribute( "statistic" ),
							statistic.getAttribute( "source" ), (StatisticHolder)scenarios.get( place ) ) );
			}
			StatisticsHelper.statisticItemsToChartGroup( items, group );
		}
		for( Element element : config.getAssertionList() )
			addAssertion( element.getAttribute( "variable" ), element.getAttribute( "statistic" ), null, new RangeConstraint(
					Double.parseDouble( element.getAttribute( "min" ) ), Double.parseDouble( element.getAttribute( "max" ) ) ),
					element.getAttribute( "label" ), false, false, Boolean.parseBoolean( element.getAttribute( "enabled" ) ) );
	}

	private void writeConfig( LoadUITestConfig config )
	{
		config.setRate( projectItem.getRate() );
		config.removeScenarios();
		for( Object item : scenarios )
		{
			LoadScenarioImpl scenario = (LoadScenarioImpl)item;
			Element element = config.addNewScenario();
			element.setAttribute( "name", scenario.getName() );
			element.setAttribute( "timeLimit", String.valueOf( scenario.getLimit( LoadScenarioImpl.TIME_LIMIT ) ) );
			element.setAttribute( "profile", scenario.getLoadProfile().getType().getName() );
			for( LoadTarget target : scenario.getLoadTargets() )
			{
				WsdlTestCase testCase = target instanceof TestCaseLoadTarget ? ( (TestCaseLoadTarget)target ).getTestCase() : null;
				if( testCase == null )
					continue;
				Element targetElement = (Element)element.appendChild( element.getOwnerDocument().createElement( "target" ) );
				targetElement.setAttribute( "testSuite", testCase.getTestSuite().getName() );
				targetElement.setAttribute( "testCase", testCase.getName() );
				targetElement.setAttribute( "thinkTime", String.valueOf( ( (TestCaseLoadTarget)target ).getThinkTime() ) );
			}
		}
		config.removeExecutions();
		for( Execution execution : executions )
			( (ExecutionImpl)execution ).write( config.addNewExecution() );
		config.removeChartGroups();
		for( ChartGroup group : statisticsPage.getChildren() )
		{
			Element element = config.addNewChartGroup();
			element.setAttribute( "label", group.getLabel() );
			element.setAttribute( "type", group.getGroupType() );
			List<StatisticItem> items = new ArrayList<>();
			StatisticsHelper.chartGroupToStatisticItems( group, items );
			for( StatisticItem item : items )
			{
				if( !scenarios.contains( item.getStatisticHolder() ) )
					continue;
				Element statistic = (Element)element.appendChild( element.getOwnerDocument().createElement( "statistic" ) );
				statistic.setAttribute( "scenario", String.valueOf( scenarios.indexOf( item.getStatisticHolder() ) ) );
				statistic.setAttribute( "variable", item.getVariableName() );
				statistic.setAttribute( "statistic", item.getStatisticName() );
				statistic.setAttribute( "source", item.getSourceName() );
			}
		}
		config.removeAssertions();
		for( Object item : assertions )
		{
			LoadAssertionImpl assertion = (LoadAssertionImpl)item;
			if( assertion.getStatistic() == null )
				continue;
			RangeConstraint constraint = (RangeConstraint)assertion.getConstraint();
			Element element = config.addNewAssertion();
			element.setAttribute( "variable", assertion.getStatistic().getStatisticVariable().getLabel() );
			element.setAttribute( "statistic", assertion.getStatistic().getLabel() );
			element.setAttribute( "min", String.valueOf( constraint.getMin() ) );
			element.setAttribute( "max", String.valueOf( constraint.getMax() ) );
			element.setAttribute( "label", assertion.getLabel() );
			element.setAttribute( "enabled", String.valueOf( assertion.isEnabled() ) );
		}
	}

	@Override
	public WsdlProject getRAProject()
	{
		return project;
	}

	@Override
	public LoadTestModelItem getLoadTestModelItem()
	{
		return loadTestModelItem;
	}

	@Override
	public LoadUIPanelsData getLoadUIPanelsData()
	{
		return panelName -> {
			Map<String, String> values = panelsData.computeIfAbsent( panelName, name -> new ConcurrentHashMap<>() );
			return new LoadUIPanelData()
			{
				@Override
				public String getParamValue( String name )
				{
					return values.get( name );
				}

				@Override
				public void setParamValue( String name, String value )
				{
					values.put( name, value );
				}
			};
		};
	}

	/**
	 * Stops handling commands; for a load test that is closed.
	 */
	public void release()
	{
		eventBus.unregister( this );
	}

	@Override
	public String getProjectId()
	{
		return projectItem.getId();
	}

	@Override
	public LoadProjectItem getProjectItem()
	{
		return projectItem;
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	@Override
	public boolean isRunning()
	{
		return !projectItem.isCompleted();
	}

	@Override
	public boolean getRunning()
	{
		return isRunning();
	}

	@Override
	public synchronized void startTest()
	{
		if( isRunning() )
			return;
		statistics.clear();
		currentRun = new LoadTestRun( this );
		currentExecution = currentRun.getExecution();
		ExecutionManagerImpl.current = currentExecution;
		executions.add( currentExecution );
		projectItem.setCompleted( false );
		// The test monitor counts the run among the running tests until it has completed.
		SoapUI.getTestMonitor().modelItemStarted( getProjectId() );
		currentRun.start();
		for( Object scenario : scenarios )
			eventBus.post( new TestStartedNotification( (LoadScenarioImpl)scenario ) );
	}

	@Override
	public void stopTest()
	{
		LoadTestRun run = currentRun;
		if( run != null && run.stop() )
			for( Object scenario : scenarios )
				eventBus.post( new TestStoppedNotification( (LoadScenarioImpl)scenario ) );
	}

	/**
	 * Waits until the running test has completed, at most the given milliseconds; true if it has.
	 */
	public boolean awaitCompletion( long timeoutMillis ) throws InterruptedException
	{
		LoadTestRun run = currentRun;
		return run == null || run.awaitCompletion( timeoutMillis );
	}

	void onRunCompleted()
	{
		projectItem.setCompleted( true );
		SoapUI.getTestMonitor().modelItemFinished( getProjectId(), null );
		eventBus.post( new TestCompletedNotification( getProjectId() ) );
	}

	@Handler
	public void onScenarioCreate( LoadScenarioCreateCommand command )
	{
		if( isMyProject( command.getProjectId() ) )
			eventBus.post( new LoadScenarioCreatedNotification( getProjectId(),
					createScenario( command.getScenarioName() ).getId() ) );
	}

	@Handler
	public void onScenarioUpdate( LoadScenarioUpdateCommand command )
	{
		if( scenarios.contains( command.getScenario() ) && "name".equals( command.getPropertyName() ) )
		{
			( (LoadScenarioImpl)command.getScenario() ).setName( String.valueOf( command.getNewValue() ) );
			eventBus.post( new LoadScenarioUpdateNotification( command.getScenario().getId(), command.getPropertyName(),
					command.getNewValue() ) );
		}
	}

	@Handler
	public void onAddTarget( AddTargetToScenarioCommand command )
	{
		if( isMyProject( command.getProjectId() ) && scenarios.contains( command.getLoadScenario() ) )
		{
			( (LoadScenarioImpl)command.getLoadScenario() ).addTarget( command.getLoadTarget() );
			eventBus.post( new AddTargetToScenarioNotification( getProjectId(), command.getLoadScenario(),
					command.getLoadTarget() ) );
		}
	}

	@Handler
	public void onRemoveTarget( RemoveTargetFromScenarioCommand command )
	{
		if( isMyProject( command.getProjectId() ) && scenarios.contains( command.getScenario() ) )
		{
			List<LoadTarget> targets = command.getScenario().getLoadTargets();
			targets.removeIf( target -> target.getId().equals( command.getTargetComponentId() ) );
			eventBus.post( new TargetRemovedNotification( getProjectId(), command.getScenario(),
					command.getTargetComponentId() ) );
		}
	}

	@Handler
	public void onMoveTarget( MoveTargetToPositionCommand command )
	{
		if( !scenarios.contains( command.getScenario() ) )
			return;
		List<LoadTarget> targets = command.getScenario().getLoadTargets();
		for( LoadTarget target : targets )
			if( target.getId().equals( command.getTargetId() ) )
			{
				targets.remove( target );
				targets.add( Math.max( 0, Math.min( command.getNewIndex(), targets.size() ) ), target );
				eventBus.post( new MoveTargetToPositionNotification( getProjectId(), command.getScenario().getId(),
						target.getId(), targets.indexOf( target ) ) );
				return;
			}
	}

	@Handler
	public void onAddLoop( AddLoopCommand command )
	{
		if( isMyProject( command.getProjectId() ) && scenarios.contains( command.getLoadScenario() ) )
		{
			command.getLoadScenario().getFlowContols().add( new LoadLoopFlowControlItem( command.getFromLoadTarget(),
					command.getToLoadTarget(), command.getLoopCount() ) );
			eventBus.post( new AddLoopNotification( getProjectId(), command.getLoadScenario(), command.getFromLoadTarget(),
					command.getToLoadTarget(), command.getLoopCount() ) );
		}
	}

	@Handler
	public void onUpdateLoop( UpdateLoopCommand command )
	{
		if( !scenarios.contains( command.getScenario() ) )
			return;
		for( LoadFlowContolItem item : command.getScenario().getFlowContols() )
			if( ( (LoadLoopFlowControlItem)item ).getId().equals( command.getLoopId() ) )
			{
				( (LoadLoopFlowControlItem)item ).update( command.getFromLoadTarget(), command.getToLoadTarget(),
						command.getLoopCount(), command.getDisabled() );
				eventBus.post( new UpdateLoopNotification( command.getScenario(), item ) );
			}
	}

	@Handler
	public void onRemoveLoop( RemoveLoopFromScenarioCommand command )
	{
		if( isMyProject( command.getProjectId() ) && scenarios.contains( command.getScenario() ) )
		{
			command.getScenario().getFlowContols().removeIf(
					item -> ( (LoadLoopFlowControlItem)item ).getId().equals( command.getLoopComponentId() ) );
			eventBus.post( new LoopRemovedNotification( getProjectId(), command.getScenario(), command.getLoopComponentId() ) );
		}
	}

	@Handler
	public void onTestCaseUpdate( TestCaseUpdateCommand command )
	{
		if( !isMySceneItem( command.getCanvasId() ) )
			return;
		for( Object scenario : scenarios )
			for( LoadTarget target : ( (LoadScenarioImpl)scenario ).getLoadTargets() )
				if( target.getId().equals( command.getComponentId() ) && target instanceof TestCaseLoadTarget )
				{
					( (TestCaseLoadTarget)target ).setTestCase( command.getTestCase() );
					( (TestCaseLoadTarget)target ).setThinkTime( (int)command.getThinkTime() );
					eventBus.post( new TestCaseUpdateNotification( command.getComponentId(), command.getTestCase(),
							command.getThinkTime(), command.getCanvasId() ) );
				}
	}

	@Handler
	public void onProjectPropertyUpdate( ProjectPropertyUpdateCommand command )
	{
		if( command.getProjectItem() != projectItem )
			return;
		if( "rate".equals( command.getPropertyName() ) )
			projectItem.setRate( ( (Number)command.getNewValue() ).longValue() );
		else if( "loadDistributionType".equals( command.getPropertyName() ) )
			projectItem.setLoadDistributionType( (LoadDistributionType)command.getNewValue() );
	}

	@Override
	public long getDuration()
	{
		long duration = 0;
		for( Object scenario : scenarios )
			duration = Math.max( duration, ( (LoadScenarioImpl)scenario ).getLimit( LoadScenarioImpl.TIME_LIMIT ) );
		return duration;
	}

	@Override
	public ObservableList getScenarios()
	{
		return scenarios;
	}

	@SuppressWarnings( "unchecked" )
	public LoadScenarioImpl createScenario( String name )
	{
		LoadScenarioImpl scenario = new LoadScenarioImpl( this, name );
		scenarios.add( scenario );
		return scenario;
	}

	/**
	 * The ExecutionStatistic samples of the current or last run, one a second.
	 */
	public ObservableList getStatistics()
	{
		return statistics;
	}

	@Override
	public StatisticsPage getStatisticsPage()
	{
		return statisticsPage;
	}

	@Override
	public void addAssertion( String variableLabel, String statisticLabel, Tolerance tolerance, RangeConstraint constraint,
			String label, boolean stopOnFailure, boolean notifyOnFailure, boolean enabled )
	{
		Object scenario = scenarios.isEmpty() ? null : scenarios.get( 0 );
		StatisticVariable variable = scenario instanceof StatisticHolder ? ( ( StatisticHolder )scenario )
				.getStatisticVariable( variableLabel ) : null;
		Statistic<?> statistic = variable == null ? null : variable.getStatistic( statisticLabel, "main" );
		LoadAssertionImpl assertion = new LoadAssertionImpl( label, statistic, constraint );
		assertion.setEnabled( enabled );
		assertions.add( assertion );
		eventBus.post( new AssertionListChangeNotification( getProjectId() ) );
	}

	/**
	 * Monitoring other machines is not rebuilt: a load test of this engine has no monitored server.
	 */
	@Override
	public List<MonitoringServer> getMonitoringServers()
	{
		return monitoringServers;
	}

	@Override
	public boolean isMonitoringServerIPOk( String ip, boolean showError )
	{
		for( MonitoringServer server : monitoringServers )
		{
			if( server.getIP().equals( ip ) )
			{
				if( showError )
					UISupport.showErrorMessage( "A monitored server of this test already has the address " + ip );
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean verifyIsUniqueMonitorName( String name, String excludedMonitorId, String monitorType,
			MonitoringServer server )
	{
		for( MonitoringMonitor monitor : server.getMonitors() )
		{
			if( monitor.getName().equals( name ) && !monitor.getId().equals( excludedMonitorId )
					&& monitor.getCredentials().getServiceType().name().equals( monitorType ) )
				return false;
		}
		return true;
	}

	@Override
	public Collection getAssertions()
	{
		return assertions;
	}

	@Override
	public Map<String, Object> getProperties()
	{
		return properties;
	}

	@Override
	public List<Execution> getExecutions()
	{
		return new ArrayList<>( executions );
	}

	@Override
	public Execution getCurrentExecution()
	{
		return currentExecution;
	}

	@Override
	public LoadTransactionTable getLoadTransactionTable()
	{
		return transactionTable;
	}

	TransactionTable getTransactionTable()
	{
		return transactionTable;
	}

	@Override
	public boolean isMySceneItem( String sceneItemId )
	{
		for( Object scenario : scenarios )
			if( ( (LoadScenarioImpl)scenario ).getId().equals( sceneItemId ) )
				return true;
		return false;
	}

	@Override
	public boolean isMyProject( String projectId )
	{
		return projectItem.getId().equals( projectId );
	}

	@Override
	public String getSetupScript()
	{
		return setupScript;
	}

	@Override
	public void setSetupScript( String script )
	{
		setupScript = script;
	}

	@Override
	public String getTeardownScript()
	{
		return teardownScript;
	}

	@Override
	public void setTeardownScript( String script )
	{
		teardownScript = script;
	}

	/**
	 * Writes the rate and the scenarios to the load test item now, as a save of the project does.
	 */
	public void saveConfig()
	{
		if( loadTestModelItem != null )
			writeConfig( loadTestModelItem.getConfig() );
	}

	/**
	 * Ends the running test at once, without waiting for its running virtual users.
	 */
	public void abortTest()
	{
		LoadTestRun run = currentRun;
		if( run != null )
			run.abort();
	}

	private final LoadCloudAgents cloudAgents = new LoadCloudAgentsImpl();

	@Override
	public LoadCloudAgents getCloudAgents()
	{
		return cloudAgents;
	}
}
