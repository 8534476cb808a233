/*
 * Declares factory methods for the load test UI's panels, lists, inspectors, pickers and dialogs.
 * Each method takes the facade, scenario, target or parent view that the built object needs. The
 * @Assisted annotations from Guice assisted injection mark this as an assisted factory: method
 * arguments go to the created type's constructor, and any other dependencies come from the
 * injector. Some methods take a LoadUIViewFactory argument so the created view can build its own
 * child views through a factory.
 */
package com.eviware.loadui.ui.utils;

import com.eviware.loadui.api.export.DataExporter;
import com.eviware.loadui.ui.view.agent.LoadUIAgentList;
import com.eviware.loadui.ui.view.chart.LoadUIChartPane;
import com.eviware.loadui.ui.view.monitors.CloneMonitorDialog;
import com.eviware.loadui.ui.view.monitors.LoadUIMonitorsChart;
import com.eviware.loadui.ui.view.monitors.LoadUIMonitorsList;
import com.eviware.loadui.ui.view.scenario.InteractiveLoadDesignPanel;
import com.eviware.loadui.ui.view.scenario.ScenarioTestStepsList;
import com.eviware.loadui.ui.view.scenario.ScenarioView;
import com.eviware.loadui.ui.view.scenario.ScenarioViewList;
import com.eviware.loadui.ui.view.scenarioTarget.ScenarioTargetList;
import com.eviware.loadui.ui.view.scheduler.LoadUISchedulerPageView;
import com.eviware.loadui.ui.view.scheduler.SchedulerLongPropertyPicker;
import com.eviware.loadui.ui.view.scheduler.SchedulerTimeEditor;
import com.eviware.loadui.ui.view.setupAndTearDown.LoadUISetupAndTeardownPageView;
import com.eviware.loadui.ui.view.statistics.LoadUISelectRunsForCompareDialog;
import com.eviware.loadui.ui.view.statistics.LoadUIStatisticsList;
import com.eviware.loadui.ui.view.test.add.templates.creators.MonitorSettingsView;
import com.eviware.loadui.ui.view.test.add.templates.helpers.LoadUICreatorTemplate;
import com.eviware.loadui.ui.view.test.add.templates.helpers.LoadUITestFromTemplateCreator;
import com.eviware.loadui.ui.view.transactions.LoadUITransactionLogView;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadProfile;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTarget;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.load.facade.MonitoringServer;
import com.welvitro.load.facade.impl.flow.LoadLoopFlowControlItem;
import com.welvitro.load.facade.impl.profiles.CustomProfile;
import com.welvitro.load.facade.impl.targets.TestCaseLoadTarget;
import com.welvitro.loadui.view.LoadUILoadDistributionSelectionPanel;
import com.welvitro.loadui.view.LoadUIRateSelectionPanel;
import com.welvitro.loadui.view.LoadUIRateSelectionPanelContainer;
import com.welvitro.loadui.view.LoadUIRateSelectionPanelContainerInspector;
import com.welvitro.loadui.view.inspectors.LoadTestInspector;
import com.welvitro.loadui.view.inspectors.LoopInspector;
import com.welvitro.loadui.view.inspectors.ScenarioInspector;
import com.welvitro.loadui.view.inspectors.SchedulerInspector;
import com.welvitro.loadui.view.inspectors.TestCaseTargetInspector;
import com.welvitro.loadui.view.inspectors.TestStepInspector;
import com.welvitro.loadui.view.inspectors.TestStepResponseInspector;
import com.welvitro.loadui.view.profile.AbstractProfileView;
import com.welvitro.loadui.view.profile.LoadProfileSelectView;
import com.welvitro.loadui.view.profile.adapter.ProfilePropertyWithUnitPickerAdapter;
import com.welvitro.loadui.view.profile.adapter.PropertyWithTimeUnitPickerAdapter;
import com.welvitro.loadui.view.test.LoadUITestPanel;
import com.welvitro.loadui.view.test.add.NewLoadUITestDialogLayout;
import com.welvitro.loadui.view.test.add.creators.LoadUITemplateSelectorCreator;
import com.welvitro.loadui.view.test.add.templates.TemplateConfigureView;
import com.welvitro.loadui.view.test.tabs.LoadUIBasicChartView;
import com.welvitro.loadui.view.test.tabs.LoadUIDistributionPageView;
import com.welvitro.loadui.view.test.tabs.LoadUIMonitorPageView;
import com.welvitro.loadui.view.test.tabs.LoadUIStatisticsPageView;
import com.welvitro.loadui.view.test.tabs.LoadUITransactionLogPageView;
import com.welvitro.loadui.view.test.tabs.parts.LoadUILoadTypeSelectionPanel;
import com.welvitro.loadui.view.test.tabs.parts.ProfileLongPropertyPicker;
import com.welvitro.loadui.view.test.tabs.parts.VUCounter;

import groovy.lang.Closure;
import groovy.util.ObservableList;

import javax.annotation.Nonnull;
import javax.swing.JPanel;

public interface LoadUIViewFactory
{
	/**
	 * Builds the top-level test panel from the facade alone.
	 */
	LoadUITestPanel createSwingBuilderSimpleTestPanel( LoadTestFacade loadTestFacade );

	/**
	 * The boolean and the titile string are passed through unchanged to the created view.
	 */
	ScenarioView createLoadScenarioView( LoadTestFacade loadTestFacade, LoadScenario loadScenario, boolean withLoadTab,
													 String titile );

	ScenarioViewList createScenarioViewList( LoadTestFacade loadTestFacade );

	ScenarioTargetList createScenarioTargetList( LoadTestFacade loadTestFacade, LoadScenario loadScenario );

	/**
	 * The target list is given in the listener position, which ties the steps list to that target
	 * list. useDrop and target are passed through as given.
	 */
	ScenarioTestStepsList createScenarioTestStepsList( ScenarioTargetList listener, boolean useDrop, LoadScenario loadScenario,
																		TestCaseLoadTarget target );

	/**
	 * The tab page views here each need only the facade.
	 */
	LoadUIStatisticsPageView createLoadUIStatisticsView( LoadTestFacade loadTestFacade );

	LoadUIMonitorPageView createLoadUIMonitorsView( LoadTestFacade loadTestFacade );

	LoadUIDistributionPageView createLoadUIDistributionView( LoadTestFacade loadTestFacade );

	LoadUIBasicChartView createLoadUIBasicChartView( LoadTestFacade loadTestFacade );

	/**
	 * The chart groups arrive as a Groovy ObservableList, which fires change events when modified.
	 * The list is untyped, so element types are not checked at this point.
	 */
	LoadUIChartPane createLoadUIChartPane( ObservableList chartGroups, LoadTestFacade loadTestFacade );

	LoadUILoadTypeSelectionPanel createLoadTypeSelectionPanel( LoadTestFacade loadTestFacade );

	LoadUILoadDistributionSelectionPanel createLoadDistributionSelectionPanel( LoadTestFacade loadTestFacade );

	/**
	 * Receives a LoadUIViewFactory as an ordinary argument, so the created view can build nested
	 * views through it.
	 */
	LoadProfileSelectView createLoadProfileSelectView( LoadTestFacade loadTestFacade, LoadScenario loadScenario,
																	   LoadUIViewFactory factory );

	LoadUIRateSelectionPanel createRateSelectionPanel( LoadTestFacade loadTestFacade );

	/**
	 * The caller supplies the DataExporter, so the list uses that exporter rather than one picked
	 * by the injector.
	 */
	LoadUIStatisticsList createLoadUIStatisticsList( LoadTestFacade loadTestFacade, DataExporter dataExporter );

	LoadUIMonitorsList createLoadUIMonitorsList( LoadTestFacade loadTestFacade );

	LoadUIAgentList createLoadUIAgentsList( LoadTestFacade loadTestFacade );

	/**
	 * The string parameter is passed through unchanged; its meaning is set by the
	 * LoadUIMonitorsChart constructor.
	 */
	LoadUIMonitorsChart createLoadUIMonitorsChart( LoadTestFacade loadTestFacade, String string );

	LoadUISelectRunsForCompareDialog createLoadUISelectRunsForCompareDialog( LoadTestFacade loadTestFacade );

	VUCounter createVUCounter( LoadTestFacade loadTestFacade );

	/**
	 * Inspectors for scenario elements take the scenario plus the element to inspect. None of
	 * these inspectors takes the facade.
	 */
	TestCaseTargetInspector createTargetInspector( LoadScenario loadScenario, LoadTarget loadTarget );

	LoopInspector createLoopInspector( LoadScenario loadScenario, LoadLoopFlowControlItem step );

	TestStepInspector createTestStepInspector( LoadScenario loadScenario, WsdlTestStep testStep );

	TestStepResponseInspector createTestStepResponseInspector( LoadScenario loadScenario, LoadTarget target,
																				WsdlTestStep testStep );

	LoadTestInspector createLoadTestInspector( LoadTestFacade loadTestFacade );

	ScenarioInspector createScenarioInspector( LoadScenario loadScenario );

	/**
	 * Needs a SchedulerTimeEditor, which createSchedulerTimeEditor builds from a scheduler page
	 * view. The page view therefore has to exist before the time editor, and the time editor
	 * before this inspector.
	 */
	SchedulerInspector createSchedulerInspector( LoadTestFacade loadTestFacade, LoadScenario loadScenario,
																 SchedulerTimeEditor schedulerTimeEditor );

	/**
	 * Accepts only a CustomProfile, not any LoadProfile, together with the factory for child
	 * views. showEditor is passed through.
	 */
	InteractiveLoadDesignPanel createInteractiveLoadDesignPanel( LoadUIViewFactory factory, LoadTestFacade loadTestFacade,
																				CustomProfile loadProfile, boolean showEditor );

	/**
	 * Both container variants take the same three arguments: the facade, a JPanel and a rate
	 * selection panel such as one from createRateSelectionPanel.
	 */
	LoadUIRateSelectionPanelContainer createRateSelectionPanelContainer( LoadTestFacade loadTestFacade, JPanel jPanel,
																								LoadUIRateSelectionPanel loadUIRateSelectionPanel );

	LoadUIRateSelectionPanelContainerInspector createRateSelectionPanelContainerInspector( LoadTestFacade loadTestFacade,
																												 JPanel jPanel, LoadUIRateSelectionPanel loadUIRateSelectionPanel );

	LoadUISchedulerPageView createScenarioSchedulerEditor( LoadTestFacade loadTestFacade );

	LoadUISetupAndTeardownPageView createSetupAndTeardownView( LoadTestFacade loadTestFacade );

	ProfileLongPropertyPicker createProfileLongPropertyPicker( LoadTestFacade loadTestFacade, AbstractProfileView profileView,
																				  long defaultValue, @Assisted( "propertyName" ) String propertyName,
																				  @Assisted( "shortDescription" ) String shortDescription, @Assisted( "toolTip" ) String toolTip,
																				  Closure converer );

	ProfilePropertyWithUnitPickerAdapter createProfilePropertyWithUnitPickerAdapter( LoadTestFacade loadTestFacade,
																																	 LoadProfile loadProfile, @Assisted( "valuePropertyName" ) String valuePropertyName,
																																	 @Assisted( "unitPropertyName" ) String unitPropertyName );

	/**
	 * Has the same parameter shape as the previous method; only the created adapter type differs.
	 */
	PropertyWithTimeUnitPickerAdapter createPropertyWithTimeUnitPickerAdapter( LoadTestFacade loadTestFacade,
																															 LoadProfile loadProfile, @Assisted( "valuePropertyName" ) String valuePropertyName,
																															 @Assisted( "unitPropertyName" ) String unitPropertyName );

	/**
	 * Takes only the WsdlProject and no LoadTestFacade.
	 */
	NewLoadUITestDialogLayout createNewLoadUITestView( WsdlProject wsdlProject );

	/**
	 * Takes the scheduler page view, and its result is what createSchedulerInspector expects. This
	 * fixes the build order page view, then time editor, then inspector, then
	 * createSchedulerLongPropertyPicker, which needs that inspector.
	 */
	SchedulerTimeEditor createSchedulerTimeEditor( LoadTestFacade loadTestFacade, LoadScenario loadScenario,
																  LoadUISchedulerPageView schedulerPageView );

	SchedulerLongPropertyPicker createSchedulerLongPropertyPicker( LoadTestFacade loadTestFacade, LoadScenario loadScenario,
																						SchedulerInspector inspector, long defaultValue, @Assisted( "propertyName" ) String propertyName,
																						@Assisted( "shortDescription" ) String shortDescription, @Assisted( "toolTip" ) String toolTip,
																						@Assisted Closure converer );

	LoadUITransactionLogPageView createTransactionView( LoadTestFacade loadTestFacade );

	LoadUITransactionLogView createLoadUITransactionsTable( LoadTestFacade loadTestFacade );

	/**
	 * widgetListener is a plain Runnable, so whoever runs it passes no detail about what changed.
	 */
	TemplateConfigureView createTemplateConfigureView( WsdlProject wsdlProject, LoadUICreatorTemplate template,
																		Runnable widgetListener );

	MonitorSettingsView createMonitorSettingsView( @Nonnull LoadUITestFromTemplateCreator creator,
																  LoadUICreatorTemplate template, Runnable widgetListener );

	LoadUITemplateSelectorCreator createLoadUITemplateSelectorCreator( @Assisted( "showLabel" ) boolean showLabel );

	/**
	 * Takes the monitoring server the dialog works on, together with the facade.
	 */
	CloneMonitorDialog createCloneMonitorDialog( LoadTestFacade loadTestFacade, MonitoringServer monitoringServer );

}
