/*
 * Applies a LoadUICreatorTemplate to a newly created load test through a TestCreatorContext that
 * all methods share. configureTarget must run first: it creates the test, stores its model item in
 * the context and applies duration, profile, think time, distribution and warm-up. Each later
 * configure method returns false without doing anything while the context holds no model item.
 * configureRate, configureAssertions, configureStatistics and configureMonitor then set the rate,
 * add range assertions, build chart groups and create a monitoring server. Along the way some
 * changes are posted as commands on the event bus, and the names of added statistic variables are
 * registered with the context.
 */
package com.eviware.loadui.ui.view.test.add.templates.helpers;

import com.eviware.loadui.api.assertion.Tolerance;
import com.eviware.loadui.api.events.command.monitors.MonitoringServerCreateCommand;
import com.eviware.loadui.api.events.command.project.ProjectPropertyUpdateCommand;
import com.eviware.loadui.api.model.SceneItem;
import com.eviware.loadui.api.statistics.Statistic;
import com.eviware.loadui.api.statistics.model.ChartGroup;
import com.eviware.loadui.api.statistics.model.StatisticsPage;
import com.eviware.loadui.api.statistics.model.chart.line.LineChartView;
import com.eviware.loadui.impl.statistics.StatisticsHelper;
import com.eviware.loadui.pro.api.monitoring.Monitor;
import com.eviware.loadui.util.assertion.RangeConstraint;
import com.eviware.loadui.util.statistics.StatisticItem;
import com.eviware.loadui.util.statistics.StatisticUtils;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.load.facade.AbstractMonitorCredentials;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTarget;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.load.facade.MonitorType;
import com.welvitro.load.facade.MonitoringServer;
import com.welvitro.load.facade.UnixCredentials;
import com.welvitro.load.facade.WindowsCredentials;
import com.welvitro.load.facade.impl.profiles.BurstVUProfile;
import com.welvitro.load.facade.impl.profiles.BurstVUProfileType;
import com.welvitro.load.facade.impl.profiles.FixedVUProfile;
import com.welvitro.load.facade.impl.profiles.FixedVUProfileType;
import com.welvitro.load.facade.impl.profiles.RampSequenceRateProfile;
import com.welvitro.load.facade.impl.profiles.RampSequenceRateProfileType;
import com.welvitro.load.facade.impl.profiles.RampSequenceVUProfile;
import com.welvitro.load.facade.impl.profiles.RampSequenceVUProfileType;
import com.welvitro.load.facade.impl.profiles.RampUpVUProfile;
import com.welvitro.load.facade.impl.profiles.RampUpVUProfileType;
import com.welvitro.load.facade.impl.targets.TestCaseLoadTarget;
import com.welvitro.loadui.view.assertion.LoadAssertionTreeView;
import com.welvitro.loadui.view.test.add.creators.inner.LoadUINewTestCreator;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;

import groovy.swing.SwingBuilder;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

@SuppressWarnings("unchecked")
public class LoadUITestFromTemplateCreator {

    private static final MessageSupport messages = MessageSupport.getMessages(LoadUITestFromTemplateCreator.class);
    /**
     * Obtained once at construction and used by configureRate; configureTarget and
     * configureMonitor fetch the bus again from ReadyApiCoreModule at call time.
     */
    private final ReadyApiEventBus eventBus = ReadyApiCoreModule.getEventBus();

    private final LoadUICreatorTemplate loadUICreatorTemplate;
    private final TestCreatorContext testCreatorContext;

    public LoadUITestFromTemplateCreator(LoadUICreatorTemplate loadUICreatorTemplate, TestCreatorContext testCreatorContext) {
        this.loadUICreatorTemplate = loadUICreatorTemplate;
        this.testCreatorContext = testCreatorContext;
    }

    /**
     * Builds the creator's UI before asking it to create the test for the given test case; a null
     * testName keeps the name the creator assigned. The result reflects only whether the context
     * holds a model item afterwards.
     */
    public boolean configureTarget(WsdlTestCase wsdlTestCase, @Nullable String testName) {
        //Create LoadUI test with target (wsdlTestCase)
        LoadUINewTestCreator testCreator = new LoadUINewTestCreator(testCreatorContext.getProject());
        testCreator.buildUI(new SwingBuilder());
        LoadTestModelItem loadTestModelItem = testCreator.createLoadUITest(wsdlTestCase);

        if(testName != null){
            loadTestModelItem.setName(testName);
        }

        //Save LoadTestModel to context
        testCreatorContext.setLoadTestModelItem(loadTestModelItem);

        //Apply loadUITestParameters
        for (Object scenario : testCreatorContext.getLoadTestFacade().getScenarios()) {
            // Every scenario the facade returns is cast to LoadScenario, and an object of another
            // type would raise ClassCastException here.
            LoadScenario loadScenario = (LoadScenario) scenario;
            //Duration
            loadScenario.getSceneItem().setLimit("Time", loadUICreatorTemplate.getDuration() / 1000);
            //Profile type
            loadScenario.selectProfile(loadUICreatorTemplate.getLoadProfileType());
            Object loadProfileType = loadUICreatorTemplate.getLoadProfileType();

            // Think time is set only on targets that run a test case; other target kinds keep
            // their own setting.
            for(LoadTarget loadTarget : loadScenario.getLoadTargets()){
                if(loadTarget instanceof TestCaseLoadTarget){
                    ((TestCaseLoadTarget) loadTarget).setThinkTime(loadUICreatorTemplate.getThinkTime());
                }
            }
            //Profile specific settings
            if (loadProfileType instanceof FixedVUProfileType) {
                // For the fixed profile, the template's wait time becomes the profile interval.
                FixedVUProfile fixedVUProfile = (FixedVUProfile) loadScenario.getLoadProfile();
                fixedVUProfile.setInterval(loadUICreatorTemplate.getWaitTime());
            } else if (loadProfileType instanceof RampUpVUProfileType) {
                RampUpVUProfile rampUpVUProfile = (RampUpVUProfile) loadScenario.getLoadProfile();
                rampUpVUProfile.setWaitTime(loadUICreatorTemplate.getWaitTime());
            } else if (loadProfileType instanceof RampSequenceVUProfileType) {
                RampSequenceVUProfile rampSequenceVUProfile = (RampSequenceVUProfile) loadScenario.getLoadProfile();
                rampSequenceVUProfile.setWaitTime(loadUICreatorTemplate.getWaitTime());
                // The sequence starts from zero VUs and uses the one ramp time for both ramp-up
                // and ramp-down. For example, rampTime 30000 and rampPeakDuration 60000 give 30 s
                // up, 60 s at peak and 30 s down.
                rampSequenceVUProfile.setBaseVU(0);
                rampSequenceVUProfile.setRampUpDuration(loadUICreatorTemplate.getRampTime() / 1000);
                rampSequenceVUProfile.setRampDownDuration(loadUICreatorTemplate.getRampTime() / 1000);
                rampSequenceVUProfile.setPeakDuration(loadUICreatorTemplate.getRampPeakDuration() / 1000);
            } else if (loadProfileType instanceof RampSequenceRateProfileType) {
                RampSequenceRateProfile rampSequenceRateProfile = (RampSequenceRateProfile) loadScenario.getLoadProfile();
                rampSequenceRateProfile.setRampDuration(loadUICreatorTemplate.getRampTime() / 1000);
                rampSequenceRateProfile.setPeakDuration(loadUICreatorTemplate.getRampPeakDuration() / 1000);
                // The rate profile takes a single ramp duration and also starts from a base of
                // zero.
                rampSequenceRateProfile.setBaseVU(0);
            } else if (loadProfileType instanceof BurstVUProfileType) {
                BurstVUProfile burstVUProfile = (BurstVUProfile) loadScenario.getLoadProfile();
                burstVUProfile.setBaseVU(loadUICreatorTemplate.getVus());
                // The burst level is ten times the base, so vus 5 gives base 5 and burst 50. These
                // values come from the template's current vus, which configureRate may replace
                // later.
                burstVUProfile.setBurstVU(10 * loadUICreatorTemplate.getVus());
                burstVUProfile.setBaseDuration(loadUICreatorTemplate.getBurstBaseDuration()/1000);
                burstVUProfile.setBurstDuration(loadUICreatorTemplate.getBurstBurstDuration()/1000);
            }
        }

        // The distribution type is applied by posting a project property command rather than by
        // setting it on the project item directly.
        ReadyApiCoreModule.getEventBus().post(new ProjectPropertyUpdateCommand(testCreatorContext.getLoadTestFacade().getProjectItem(),
                "loadDistributionType", loadUICreatorTemplate.getLoadDistributionType()
        ));


        //Warm up
        testCreatorContext.getLoadTestFacade().getProjectItem().setHeatUpTime(loadUICreatorTemplate.getWarmUpTime() / 1000);

        if (testCreatorContext.getLoadTestModelItem() != null) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Sets the project rate directly and also posts a rate property command, then stores the count
     * in the template. Burst profiles are recomputed because configureTarget used the earlier
     * count; other profile types only receive the rate.
     */
    public boolean configureRate(long vus) {

        if (testCreatorContext.getLoadTestModelItem() != null) {
            LoadTestFacade loadTestFacade = testCreatorContext.getLoadTestFacade();
            loadTestFacade.getProjectItem().setRate(vus);
            eventBus.post(new ProjectPropertyUpdateCommand(loadTestFacade.getProjectItem(), "rate", vus));
            loadUICreatorTemplate.setVus(vus);

            //Apply loadUITestParameter
            for (Object scenario : loadTestFacade.getScenarios()) {
                LoadScenario loadScenario = (LoadScenario) scenario;
                //VUs
                Object loadProfileType = loadUICreatorTemplate.getLoadProfileType();
                if (loadProfileType instanceof BurstVUProfileType) {
                    BurstVUProfile burstVUProfile = (BurstVUProfile) loadScenario.getLoadProfile();
                    burstVUProfile.setBaseVU(loadUICreatorTemplate.getVus());
                    burstVUProfile.setBurstVU(10 * loadUICreatorTemplate.getVus());
                }
            }
            return true;
        } else {
            return false;
        }

    }

    /**
     * Looks up every statistic on the first scenario's scene item only; with no scenarios, get(0)
     * throws. Statistics that cannot be resolved are skipped silently, and the method returns true
     * even when no assertion was added.
     */
    public boolean configureAssertions(List<AssertionInfo> assetionsInfo) {
        if (testCreatorContext.getLoadTestModelItem() != null) {
            LoadTestFacade loadTestFacade = testCreatorContext.getLoadTestFacade();
            SceneItem sceneItem = ((LoadScenario) loadTestFacade.getScenarios().get(0)).getSceneItem();
            for (AssertionInfo info : assetionsInfo) {
                Statistic<?> statistic = StatisticUtils.getStatistic(sceneItem, info.getStatisticType());
                if (statistic != null) {
                    String baseAssertionName = LoadAssertionTreeView.getBaseAssertionName(
                            statistic.getStatisticVariable().getLabel(), statistic.getLabel()
                    );
                    // Each assertion has zero tolerance and a range from the info's minimum to its
                    // maximum. Whether a failed assertion stops the test comes from the template;
                    // the two trailing flags are fixed.
                    loadTestFacade.addAssertion(
                            statistic.getStatisticVariable().getLabel(),
                            statistic.getLabel(),
                            new Tolerance(0,0),
                            new RangeConstraint(info.getMinValue(), info.getMaxValue()),
                            baseAssertionName,
                            loadUICreatorTemplate.isStopOnFailure(),
                            false,
                            true
                    );
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false when no test exists or when the graphed list is null or empty. Otherwise it
     * creates one line-chart group named by the caption plus a localized suffix, and adds to it
     * every statistic that resolves on the first scenario.
     */
    public boolean configureStatistics() {

        if (testCreatorContext.getLoadTestModelItem() != null) {
            if (loadUICreatorTemplate.getStatistics() != null && loadUICreatorTemplate.getStatistics().size() != 0) {
                LoadTestFacade loadTestFacade = testCreatorContext.getLoadTestFacade();
                StatisticsPage statisticsPage = loadTestFacade.getStatisticsPage();
                String label = String.format("%s %s", loadUICreatorTemplate.getCaption(), messages.get("LoadUITestFromTemplateCreator.Statistics"));
                ChartGroup chartGroup = statisticsPage.createChartGroup(LineChartView.class.getName(), label);
                chartGroup.setGroupType("Graph");
                List<StatisticItem> statisticItems = new ArrayList<>();
                SceneItem sceneItem = ((LoadScenario) loadTestFacade.getScenarios().get(0)).getSceneItem();
                for (StatisticUtils.StatisticType stPath : loadUICreatorTemplate.getStatistics()) {
                    Statistic<?> statistic = StatisticUtils.getStatistic(sceneItem, stPath);
                    if (statistic != null) {
                        StatisticItem statisticItem = new StatisticItem((Statistic) statistic);
                        statisticItems.add(statisticItem);
                        // Each added statistic's variable name is registered with the context;
                        // statistics that did not resolve are neither charted nor registered.
                        testCreatorContext.registerAddedStatistic(statisticItem.getVariableName());
                    }
                }
                StatisticsHelper.statisticItemsToChartGroup(statisticItems, chartGroup);

                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * Maps a statistic type to fixed counter names, which differ between Windows monitors and
     * other monitors. Disk on a non-Windows monitor, and any type not listed, give null, which the
     * callers skip.
     */
    private StatisticItem getMonitorStatisticItem(Monitor monitor, StatisticUtils.MonitorStatisticType statistic, boolean isWindowsMonitor) {

        switch (statistic) {
            case CPU:
                if (isWindowsMonitor) {
                    return new StatisticItem("Processor", "% Processor Time", "_Total", monitor);
                } else {
                    return new StatisticItem("CPU", "Usage (%)", "main", monitor);
                }
            case Memory:
                if (isWindowsMonitor) {
                    return new StatisticItem("Memory", "Available MBytes", "main", monitor);
                } else {
                    return new StatisticItem("RAM", "Used", "Physical memory", monitor);
                }
            case Disk:
                if (isWindowsMonitor) {
                    return new StatisticItem("LogicalDisk", "Disk Read Bytes/sec", "_Total", monitor);
                } else {
                    return null;
                }
            default:
                return null;
        }

    }

    /**
     * An empty monitor or server name shows an error dialog and returns false before anything is
     * posted. After the server-create command is posted, the method returns true whether or not a
     * matching server and monitor are found.
     */
    public boolean configureMonitor(String monitorName, String serverName, String ipAddress, AbstractMonitorCredentials monitorCredentials) {

        if (testCreatorContext.getLoadTestModelItem() != null) {
            if (monitorName.isEmpty()) {
                UISupport.showErrorMessage(messages.get("LoadUITestFromTemplateCreator.Error.EmptyMonitorName"));
                return false;
            }
            if (serverName.isEmpty()) {
                UISupport.showErrorMessage(messages.get("LoadUITestFromTemplateCreator.Error.EmptyServerName"));
                return false;
            }

            monitorCredentials.name = monitorName;
            // Statistics are added with the server only when the credentials are neither Windows
            // nor Unix credentials; for those two kinds, the items are built below instead.
            boolean addStatistics = !((Object) monitorCredentials instanceof WindowsCredentials) && !(monitorCredentials instanceof UnixCredentials);

            ReadyApiCoreModule.getEventBus().post(new MonitoringServerCreateCommand(
                    testCreatorContext.getLoadTestFacade().getProjectId(),
                    serverName,
                    ipAddress,
                    monitorCredentials,
                    addStatistics
            ));

            List<StatisticItem> statisticItemsForStatistics = new ArrayList<>();
            List<StatisticItem> statisticItemsCharts = new ArrayList<>();
            ChartGroup chartGroup = null;
            // The labeled block lets the nested loops stop at the first server whose name matches,
            // whether or not one of its monitors matched too.
            out:
            {
                // A chart group is created only for Unix or Windows service types, so chartGroup
                // stays null for every other type.
                if (monitorCredentials.getServiceType() == MonitorType.Unix || monitorCredentials.getServiceType() == MonitorType.Windows) {
                    StatisticsPage statisticsPage = testCreatorContext.getLoadTestFacade().getStatisticsPage();
                    String label = String.format("%s %s", serverName, messages.get("LoadUITestFromTemplateCreator.Statistics"));
                    chartGroup = statisticsPage.createChartGroup(LineChartView.class.getName(), label);
                    chartGroup.setGroupType("Graph");

                    for (Object serverObject : testCreatorContext.getLoadTestFacade().getMonitoringServers()) {
                        MonitoringServer server = (MonitoringServer) serverObject;
                        if (serverName.equals(server.getName())) {
                            for (Object monitorObject : server.getServerItem().getMonitors()) {
                                Monitor monitor = (Monitor) monitorObject;
                                if (monitorName.equals(monitor.getName())) {
                                    // Items from the template's monitor statistics are registered
                                    // with the context and go into the per-server group. Chart
                                    // items below are collected but not registered.
                                    for (StatisticUtils.MonitorStatisticType stPath : testCreatorContext.getLoadUICreatorTemplate().getMonitorsStatistics()) {
                                        StatisticItem statisticItem = getMonitorStatisticItem(monitor, stPath, monitorCredentials.getServiceType() == MonitorType.Windows);
                                        if (statisticItem != null) {
                                            testCreatorContext.registerAddedMonitorStatistic(statisticItem.getVariableName());
                                            statisticItemsForStatistics.add(statisticItem);
                                        }
                                    }
                                    for (StatisticUtils.MonitorStatisticType stPath : testCreatorContext.getLoadUICreatorTemplate().getMonitorsChart()) {
                                        StatisticItem statisticItem = getMonitorStatisticItem(monitor, stPath, monitorCredentials.getServiceType() == MonitorType.Windows);
                                        if (statisticItem != null) {
                                            statisticItemsCharts.add(statisticItem);
                                        }
                                    }
                                    break out;
                                }
                            }
                            break out;
                        }
                    }
                }
            }
            // Adds the collected items to the per-server group even when none were collected
            // because no server or monitor matched.
            if (chartGroup != null) {
                StatisticsHelper.statisticItemsToChartGroup(statisticItemsForStatistics, chartGroup);
            }
            ChartGroup monitorsChartGroup = null;
            // The first existing group whose type counts as a monitors group receives the chart
            // items; if no such group exists, those items are dropped.
            for (ChartGroup chartGroup1 : testCreatorContext.getLoadTestFacade().getStatisticsPage().getChildren()) {
                if (StatisticsHelper.isMonitorsGroupType(chartGroup1.getGroupType())) {
                    monitorsChartGroup = chartGroup1;
                    break;
                }
            }
            if (monitorsChartGroup != null) {
                StatisticsHelper.statisticItemsToChartGroup(statisticItemsCharts, monitorsChartGroup);
            }

            return true;
        } else {
            return false;
        }
    }
}
