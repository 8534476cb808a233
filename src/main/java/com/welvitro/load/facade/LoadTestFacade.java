package com.welvitro.load.facade;

import com.eviware.loadui.api.assertion.Tolerance;
import com.eviware.loadui.api.model.ProjectItem;
import com.eviware.loadui.api.statistics.model.StatisticsPage;
import com.eviware.loadui.api.statistics.store.Execution;
import com.eviware.loadui.util.assertion.RangeConstraint;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.welvitro.load.facade.agent.LoadCloudAgents;
import com.welvitro.load.facade.panels.LoadUIPanelsData;
import com.welvitro.load.facade.transactionLog.LoadTransactionTable;
import groovy.util.ObservableList;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * What the load screens and runners see of a load test.
 */
public interface LoadTestFacade
{
	String getProjectId();

	ProjectItem getProjectItem();

	/**
	 * The project that holds the load test.
	 */
	WsdlProject getRAProject();

	LoadTestModelItem getLoadTestModelItem();

	String getTitle();

	boolean isRunning();

	/**
	 * Same as isRunning, for callers that read it as a property.
	 */
	boolean getRunning();

	void startTest();

	void stopTest();

	/**
	 * The test's duration in seconds, or 0 when it runs until stopped.
	 */
	long getDuration();

	/**
	 * The LoadScenario items of the test.
	 */
	ObservableList getScenarios();

	/**
	 * The LoadAssertion items of the test.
	 */
	Collection getAssertions();

	Map<String, Object> getProperties();

	List<Execution> getExecutions();

	LoadTransactionTable getLoadTransactionTable();

	LoadUIPanelsData getLoadUIPanelsData();

	boolean isMySceneItem( String sceneItemId );

	boolean isMyProject( String projectId );

	String getSetupScript();

	void setSetupScript( String script );

	String getTeardownScript();

	void setTeardownScript( String script );

	List<MonitoringServer> getMonitoringServers();

	/**
	 * False, after an error message when showError is set, where a monitored server of this test
	 * already has that address.
	 */
	boolean isMonitoringServerIPOk( String ip, boolean showError );

	/**
	 * True where no monitor of that type on the server, other than the one with excludedMonitorId,
	 * has that name.
	 */
	boolean verifyIsUniqueMonitorName( String name, String excludedMonitorId, String monitorType, MonitoringServer server );

	StatisticsPage getStatisticsPage();

	/**
	 * Adds an assertion on the statistic that the labels name, on the first scenario.
	 */
	void addAssertion( String variableLabel, String statisticLabel, Tolerance tolerance, RangeConstraint constraint,
			String label, boolean stopOnFailure, boolean notifyOnFailure, boolean enabled );

	/**
	 * The cloud agents that run the test's scenarios on machines of a cloud provider.
	 */
	LoadCloudAgents getCloudAgents();
}
