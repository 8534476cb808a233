/*
 * Holds the settings of one load test template: caption, description, icon, load profile and
 * distribution types, timings, SLA and graphed statistics, monitor statistics and charts, and a
 * few flags. The constructor sets every field, and setVus is the only way to change a value
 * afterwards. Equality and hashing both use the caption alone, so templates with the same caption
 * are treated as the same template whatever their other settings. Duration, ramp, burst and
 * warm-up times are documented as milliseconds, and the test creator divides them by 1000 before
 * applying them.
 */
package com.eviware.loadui.ui.view.test.add.templates.helpers;

import com.eviware.loadui.util.statistics.StatisticUtils;
import com.welvitro.load.facade.LoadDistributionType;
import com.welvitro.load.facade.LoadProfileType;

import java.util.List;

import javax.swing.ImageIcon;

public class LoadUICreatorTemplate {
    private String caption;
    private LoadProfileType loadProfileType;
    private LoadDistributionType loadDistributionType;
    /**
     * Total run time in milliseconds; the creator turns it into whole seconds, so 90500 becomes
     * 90.
     */
    private int duration;
    private List<StatisticUtils.StatisticType> slaStatistics;
    private List<StatisticUtils.StatisticType> graphedStatistics;
    private List<StatisticUtils.MonitorStatisticType> monitorsStatistics;
    private List<StatisticUtils.MonitorStatisticType> monitorsCharts;
    private ImageIcon image;
    private String description;
    /**
     * Kept as a long although the constructor takes an int, so that setVus can store larger values
     * passed in later.
     */
    private long vus;
    private int rampTime;
    private int rampPeakDuration;
    private int warmUpTime;
    /**
     * Wait and think times carry no documented unit; the creator passes them on unchanged, without
     * the division by 1000 used for the millisecond fields.
     */
    private int waitTime;
    private int thinkTime;
    private boolean enableForTrial;
    private boolean stopOnFailure;
    /**
     * Burst base and burst phase lengths in milliseconds, used only when the profile type is a
     * burst profile.
     */
    private int burstBaseDuration;
    private int burstBurstDuration;

    /**
     * @param duration             milliseconds
     * @param rampTime             milliseconds
     * @param warmUpTime           milliseconds
     */
    public LoadUICreatorTemplate(
            String caption, String description, ImageIcon image, LoadProfileType loadProfileType,
            LoadDistributionType loadDistributionType, int duration, List<StatisticUtils.StatisticType> slaStatistics,
            List<StatisticUtils.StatisticType> graphedStatistics, boolean stopOnFailure, int vus,
            int rampTime, int rampPeakDuration, int burstBaseDuration, int burstBurstDuration, int waitTime, int thinkTime, int warmUpTime,
            List<StatisticUtils.MonitorStatisticType> monitorsStatistics, List<StatisticUtils.MonitorStatisticType> monitorsCharts,
            boolean enableForTrial
    ){
        // Each argument is assigned as given, including the list references, so later changes to
        // those lists by the caller are visible through the getters; no argument is checked for
        // null.
        this.description = description;
        this.image = image;
        this.caption = caption;
        this.loadProfileType = loadProfileType;
        this.waitTime = waitTime;
        this.thinkTime = thinkTime;
        this.warmUpTime = warmUpTime;
        this.loadDistributionType = loadDistributionType;
        this.duration = duration;
        this.slaStatistics = slaStatistics;
        this.graphedStatistics = graphedStatistics;
        this.vus = vus;
        this.rampTime = rampTime;
        this.rampPeakDuration = rampPeakDuration;
        this.burstBaseDuration = burstBaseDuration;
        this.burstBurstDuration = burstBurstDuration;
        this.monitorsStatistics = monitorsStatistics;
        this.monitorsCharts = monitorsCharts;
        this.enableForTrial = enableForTrial;
        this.stopOnFailure = stopOnFailure;
    }

    public String getCaption() {
        return caption;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LoadUICreatorTemplate))
            return false;
        // Compares captions only; any non-template argument, including null, gives false through
        // the instanceof check.
        return caption.equals(((LoadUICreatorTemplate) obj).caption);
    }

    @Override
    public int hashCode() {
        // A null caption hashes to 0, so templates that are equal by caption always share a hash
        // code.
        return caption == null ? 0 : caption.hashCode();
    }

    public ImageIcon getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public LoadProfileType getLoadProfileType() {
        return loadProfileType;
    }

    public LoadDistributionType getLoadDistributionType() {
        return loadDistributionType;
    }

    /**
     * In milliseconds.
     */
    public int getDuration() {
        return duration;
    }

    /**
     * Returns the graphed statistics list, not the SLA list; configureStatistics builds its chart
     * group from this list.
     */
    public List<StatisticUtils.StatisticType> getStatistics() {
        return graphedStatistics;
    }

    public List<StatisticUtils.StatisticType> getSlaStatistics() {
        return slaStatistics;
    }

    public long getVus() {
        return vus;
    }

    /**
     * The only mutator; configureRate calls it so that burst profile values are recomputed from
     * the new count.
     */
    public void setVus(long vus) {
        this.vus = vus;
    }

    /**
     * In milliseconds.
     */
    public int getRampTime() {
        return rampTime;
    }

    /**
     * In milliseconds.
     */
    public int getRampPeakDuration() {
        return rampPeakDuration;
    }

    /**
     * In milliseconds.
     */
    public int getBurstBaseDuration() {
        return burstBaseDuration;
    }

    /**
     * In milliseconds.
     */
    public int getBurstBurstDuration() {
        return burstBurstDuration;
    }

    /**
     * In milliseconds.
     */
    public int getWarmUpTime() {
        return warmUpTime;
    }

    public int getWaitTime() {
        return waitTime;
    }

    public int getThinkTime() {
        return thinkTime;
    }

    public List<StatisticUtils.MonitorStatisticType> getMonitorsStatistics() {
        return monitorsStatistics;
    }

    /**
     * Returns the monitor chart list, which configureMonitor adds to an existing monitors chart
     * group instead of the per-server group.
     */
    public List<StatisticUtils.MonitorStatisticType> getMonitorsChart() {
        return monitorsCharts;
    }

    public boolean isEnableForTrial() {
        return enableForTrial;
    }

    public boolean isStopOnFailure() {
        return stopOnFailure;
    }

}
