/*
 * Shows a Swing panel with a title, a scenario drop-down and a chart of global load test metrics.
 * Each sample in the observable list becomes one point per metric series, read from per-scenario
 * arrays at the selected scenario's index, where slot 0 holds the all-scenarios value. Event bus
 * handlers rebuild the series on license change, refresh the drop-down on scenario events and
 * recompute SLA lines from range-constraint assertions. prevValuesCount and scenarioIndex are
 * shared state: switching scenario clears the chart and replays every sample from the start, and
 * release unregisters the panel from the bus.
 */
package com.eviware.loadui.ui.view.chart;

import com.eviware.loadui.api.events.notify.assertion.AbstractAssertionNotification;
import com.eviware.loadui.api.events.notify.assertion.AssertionChangeNotification;
import com.eviware.loadui.api.events.notify.assertion.AssertionListChangeNotification;
import com.eviware.loadui.api.events.notify.profile.ProfileUpdateNotification;
import com.eviware.loadui.api.events.notify.scenario.LoadScenarioCreatedNotification;
import com.eviware.loadui.api.events.notify.scenario.LoadScenarioDeletedNotification;
import com.eviware.loadui.api.events.notify.scenario.LoadScenarioUpdateNotification;
import com.eviware.loadui.api.events.notify.test.ExecutionStatistic;
import com.eviware.loadui.api.statistics.Statistic;
import com.eviware.loadui.ui.view.parts.LoadUIDropDownSelector;
import com.eviware.loadui.util.ColorUtil;
import com.eviware.loadui.util.assertion.RangeConstraint;
import com.eviware.loadui.util.statistics.StatisticUtils;
import com.eviware.soapui.support.MessageSupport;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.name.Named;
import com.welvitro.load.facade.LoadAssertion;
import com.welvitro.load.facade.LoadGeneratorType;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.events.LicenseMessage;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.ui.style.GlobalStyles;

import groovy.util.ObservableList;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.engio.mbassy.listener.Handler;
import net.miginfocom.swing.MigLayout;

@ReadyApiEventHandler
public class LoadUIChartPane extends JPanel {

    /**
     * Every label, legend name and description below is looked up by key from the message bundle
     * tied to this class.
     */
    private static MessageSupport messages = MessageSupport.getMessages( LoadUIChartPane.class );

    /**
     * Each metric has a name and description for its chart series; profileChanged swaps the VU
     * series between the first pair (rate profile) and the second pair.
     */
    private static final String SENT_NAME1 = messages.get("LoadUIChartPane.VUsPerSecName" );
    private static final String SENT_DESCRIPTION1 = messages.get("LoadUIChartPane.VUsPerSecDescription" );
    private static final String SENT_NAME2 = messages.get("LoadUIChartPane.VUsName" );
    private static final String SENT_DESCRIPTION2 = messages.get("LoadUIChartPane.VUsDescription" );
    private static final String TIMETAKEN_NAME = messages.get("LoadUIChartPane.TimeTakenName" );
    private static final String TIMETAKEN_DESCRIPTION = messages.get("LoadUIChartPane.TimeTakenDescription" );
    private static final String AVG_NAME = messages.get("LoadUIChartPane.AVGName" );
    private static final String AVG_DESCRIPTION = messages.get("LoadUIChartPane.AVGDescription" );
    private static final String MIN_NAME = messages.get("LoadUIChartPane.MINName" );
    private static final String MIN_DESCRIPTION = messages.get("LoadUIChartPane.MINDescription" );
    private static final String MAX_NAME = messages.get("LoadUIChartPane.MAXName" );
    private static final String MAX_DESCRIPTION = messages.get("LoadUIChartPane.MAXDescription" );
    private static final String FAILURES_NAME = messages.get("LoadUIChartPane.FailuresName" );
    private static final String FAILURES_DESCRIPTION = messages.get("LoadUIChartPane.FailuresDescription" );
    private static final String TPS_NAME = messages.get("LoadUIChartPane.TransPerSecName" );
    private static final String TPS_DESCRIPTION = messages.get("LoadUIChartPane.TransPerSecDescription" );
    private static final String BPS_NAME = messages.get("LoadUIChartPane.BytePerSecName" );
    private static final String BPS_DESCRIPTION = messages.get("LoadUIChartPane.BytePerSecDescription" );
    private static final String QUEUED_NAME = messages.get("LoadUIChartPane.QueuedName" );
    private static final String QUEUED_DESCRIPTION = messages.get("LoadUIChartPane.QueuedDescription" );
    private static final String FAILURES_SECOND_NAME = messages.get("LoadUIChartPane.FailPerSecName" );
    private static final String FAILURES_SECOND_DESCRIPTION = messages.get("LoadUIChartPane.FailPerSecDescription" );

    /**
     * Text of the first drop-down entry, whose id is null and which stands for scenario index 0.
     */
    private static final String ALL_SCENARIOS = messages.get("LoadUIChartPane.AllScenarios" );

    /**
     * Samples supplied by the caller; each element is cast to ExecutionStatistic and its arrays
     * are indexed by scenarioIndex. If the list shrinks, countersDataChanged wipes the chart and
     * replots.
     */
    private final ObservableList countersValues;

    private final LoadUIChart chart;

    private final LoadTestFacade loadTestFacade;

    private final LicenseManagerService licenseManagerService;

    /**
     * Chart series. The avg, min, max, queued and failures-per-second series start as null and are
     * only created under a valid license, so every use of those five checks for null first.
     */
    private LoadUIChartModel virtualUsersPerSecondModel = null;
    private LoadUIChartModel timeTakenModel = null;
    private LoadUIChartModel avgTimeTakenModel = null;
    private LoadUIChartModel minTimeTakenModel = null;
    private LoadUIChartModel maxTimeTakenModel = null;
    private LoadUIChartModel failuresModel = null;
    private LoadUIChartModel tpsModel = null;
    private LoadUIChartModel bpsModel = null;
    private LoadUIChartModel queuedModel = null;
    private LoadUIChartModel failuresUsersPerSecondModel = null;

    private LoadUIDropDownSelector<ScenarioCookies> scenarioSelector;
    // 0 means all scenarios, otherwise the scenario's position plus one
    private int scenarioIndex = 0;
    /**
     * Number of samples from countersValues already plotted; it is also the index of the next
     * sample to add.
     */
    private int prevValuesCount = 0;

    /**
     * Built by Guice with assisted injection: the license service is the one bound under the given
     * name, while the sample list and facade come from the factory call. Order matters here:
     * createModels must run before assertionsDataChanged and profileChanged, and profileChanged
     * would throw on a null virtualUsersPerSecondModel.
     */
    @Inject
    LoadUIChartPane( @Named( "LoadUI" ) LicenseManagerService licenseManagerService, @Assisted ObservableList countersValues, @Assisted LoadTestFacade loadTestFacade )
    {
        super( new BorderLayout() );
        this.licenseManagerService = licenseManagerService;
        this.loadTestFacade = loadTestFacade;
        this.countersValues = countersValues;
        prevValuesCount = 0;

        // Title fills a growing column, then a 32-pixel gap and the selector; no outer insets, the
        // row is vertically centred and followed by a 16-pixel gap.
        JPanel titlePanel = new JPanel( new MigLayout( "", "0[grow, fill]32[]0", "0[al center]16" ) );

        JLabel titleLabel = new JLabel( messages.get("LoadUIChartPane.GlobalMetrics" ) );
        titleLabel.setFont( GlobalStyles.titleFont() );
        titlePanel.add( titleLabel );

        scenarioSelector = new LoadUIDropDownSelector<ScenarioCookies>();
        // Any change of selection re-derives scenarioIndex and, if it moved, replots the chart.
        scenarioSelector.addPropertyChangeListener( "selectedItem", new PropertyChangeListener()
        {
            @Override
            public void propertyChange( PropertyChangeEvent evt )
            {
                showChartForSelectedScenario();
            }
        } );

        add( titlePanel, BorderLayout.NORTH );
        titlePanel.add( scenarioSelector );

        chart = new LoadUIChart( titleLabel.getText(), 25 );
        add( chart, BorderLayout.CENTER );

        // Every change to the sample list goes through countersDataChanged, which plots only
        // samples not yet drawn.
        countersValues.addPropertyChangeListener( new PropertyChangeListener()
        {
            @Override
            public void propertyChange( PropertyChangeEvent evt )
            {
                countersDataChanged();
            }
        } );

        createModels();
        assertionsDataChanged();
        profileChanged();
        refreshScenariosList();

        // Registering after setup means no handler runs against a panel whose chart, series or
        // selector are not yet built.
        ReadyApiCoreModule.getEventBus().register( this );
        chart.setName( "LoadTestGlobalMetricsChart" );
    }

    @Handler
    public void onLicenseUpdate( LicenseMessage message )
    {
        // Only license messages for this module's name rebuild the series; createModels starts
        // with chart.clear(true).
        if( message.getLicensedModuleName().equals( LicensedModule.loadUI.name() ) )
            createModels();
    }

    /**
     * Recreates every series in a fixed order, which fixes the legend order. Only the VU, time
     * taken and failures series are left visible; all other series are created hidden.
     */
    private void createModels()
    {
        chart.clear( true );

        virtualUsersPerSecondModel = chart.createModel( SENT_NAME1, SENT_DESCRIPTION1, ColorUtil.BLUE_COLOR, false );
        timeTakenModel = chart.createModel( TIMETAKEN_NAME, TIMETAKEN_DESCRIPTION, ColorUtil.YELLOW_COLOR, false );
        // The average, minimum and maximum time series are added only under a valid license;
        // otherwise their fields are left as they were.
        if( licenseManagerService.isLicenseValid() )
        {
            avgTimeTakenModel = chart.createModel( AVG_NAME, AVG_DESCRIPTION, ColorUtil.LIGHT_TURQUOISE_COLOR, false );
            chart.setModelVisible( avgTimeTakenModel, false );
            minTimeTakenModel = chart.createModel( MIN_NAME, MIN_DESCRIPTION, ColorUtil.REVENDER_COLOR, false );
            chart.setModelVisible( minTimeTakenModel, false );
            maxTimeTakenModel = chart.createModel( MAX_NAME, MAX_DESCRIPTION, ColorUtil.GRAY_COLOR, false );
            chart.setModelVisible( maxTimeTakenModel, false );
        }
        failuresModel = chart.createModel( FAILURES_NAME, FAILURES_DESCRIPTION, ColorUtil.RED_COLOR, false );
        tpsModel = chart.createModel( TPS_NAME, TPS_DESCRIPTION, ColorUtil.GREEN_COLOR, false );
        chart.setModelVisible( tpsModel, false );
        bpsModel = chart.createModel( BPS_NAME, BPS_DESCRIPTION, ColorUtil.ORANGE_COLOR, false );
        chart.setModelVisible( bpsModel, false );
        if( licenseManagerService.isLicenseValid() ) {
            queuedModel = chart.createModel( QUEUED_NAME, QUEUED_DESCRIPTION, ColorUtil.DARK_VIOLET_COLOR, false );
            chart.setModelVisible( queuedModel, false );
            failuresUsersPerSecondModel = chart.createModel( FAILURES_SECOND_NAME, FAILURES_SECOND_DESCRIPTION,
                    ColorUtil.DARK_RED_COLOR, false );
            chart.setModelVisible( failuresUsersPerSecondModel, false );
        }
        // The legend is rebuilt once, after all series exist.
        chart.refreshLegend();
    }

    public void release()
    {
        ReadyApiCoreModule.getEventBus().unregister( this );
    }

    /**
     * Drop-down entry pairing a scenario id with its display name; the id is null only for the
     * all-scenarios entry, and the name is updated in place when a scenario is renamed. toString
     * returns that name.
     */
    private class ScenarioCookies
    {
        private final String id;
        private String name;

        public ScenarioCookies( String id, String name )
        {
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }

    @Handler
    public void onLoadScenarioCreated( LoadScenarioCreatedNotification notification )
    {
        // Creation and deletion events for other projects are ignored by comparing project ids.
        if( loadTestFacade.getProjectItem().getId().equals( notification.getProjectId() ) )
            refreshScenariosList();
    }

    @Handler
    public void onScenarioDelete( LoadScenarioDeletedNotification notification )
    {
        if( loadTestFacade.getProjectItem().getId().equals( notification.getProjectId() ) )
            refreshScenariosList();
    }

    @Handler
    public void onScenarioPropertyChange( LoadScenarioUpdateNotification notification )
    {
        // Only a change of the property named label refreshes the list; names are then reread from
        // the facade.
        if( notification.getPropertyName().equals( "label" ) )
            refreshScenariosList();
    }

    /**
     * Reconciles the drop-down with the facade's scenarios on the Swing event thread. It ensures
     * the all-scenarios entry sits at position 0, removes entries whose id matches no scenario,
     * renames surviving entries and inserts new ones at scenario position plus one. Example:
     * entries [All, A, C] with scenarios [A, B, C] keep A and C, then B goes in at 2, giving [All,
     * A, B, C].
     */
    public void refreshScenariosList()
    {
        SwingUtilities.invokeLater( new Runnable()
        {
            @Override
            public void run()
            {
                if( scenarioSelector.getItemCount() == 0 )
                {
                    scenarioSelector.insertItem( new ScenarioCookies( null, ALL_SCENARIOS ), scenarioSelector.getItemCount() );
                }
                // Walks backwards so removing item i does not shift entries still to be checked,
                // and stops above 0 so the all-scenarios entry is never removed.
                for( int i = scenarioSelector.getItemCount() - 1; i > 0; i-- )
                {
                    ScenarioCookies cookies = scenarioSelector.getItemAt( i );

                    boolean exists = false;
                    for( int j = 0; j < loadTestFacade.getScenarios().size(); j++ )
                    {
                        LoadScenario scenario = ( LoadScenario )loadTestFacade.getScenarios().get( j );

                        if( cookies.id != null && cookies.id.equals( scenario.getId() ) )
                        {
                            exists = true;
                            break;
                        }
                    }

                    if( !exists )
                        scenarioSelector.removeItemAt( i );
                }
                for( int j = 0; j < loadTestFacade.getScenarios().size(); j++ )
                {
                    LoadScenario scenario = ( LoadScenario )loadTestFacade.getScenarios().get( j );

                    boolean exists = false;
                    for( int i = 0; i < scenarioSelector.getItemCount(); i++ )
                    {
                        ScenarioCookies cookies = scenarioSelector.getItemAt( i );
                        // This loop starts at 0, so the null-id check keeps the all-scenarios
                        // entry from being compared.
                        if( cookies.id != null && cookies.id.equals( scenario.getId() ) )
                        {
                            cookies.name = scenario.getName();
                            exists = true;
                            break;
                        }
                    }
                    if( !exists )
                        scenarioSelector.insertItem( new ScenarioCookies( scenario.getId(), scenario.getName() ), j + 1 );
                }

                // On the first fill nothing is selected yet, so the all-scenarios entry becomes
                // the selection.
                if( scenarioSelector.getSelectedItem() == null )
                    scenarioSelector.setSelectedItem( scenarioSelector.getItemAt( 0 ) );

                scenarioSelector.updateDropDown();
                scenarioSelector.updateText();
                // The chart title follows the selector text, which a rename may have changed.
                chart.setChartTitle( scenarioSelector.getText() );
            }
        } );
    }

    /**
     * Maps the selected entry to a scenario index: 0 for the all-scenarios entry, or list position
     * plus one. If the id matches no current scenario the previous index is kept. Only a real
     * change clears the points and replays every sample with the new index, so each series shows
     * the chosen scenario from the first sample.
     */
    public void showChartForSelectedScenario()
    {

        int newScenarioIndex = scenarioIndex;

        ScenarioCookies cookies = scenarioSelector.getSelectedItem();
        if( cookies.id != null )
        {
            for( int i = 0; i < loadTestFacade.getScenarios().size(); i++ )
            {
                LoadScenario scenario = ( LoadScenario )loadTestFacade.getScenarios().get( i );

                if( cookies.id.equals( scenario.getId() ) )
                {
                    newScenarioIndex = i + 1;
                    break;
                }
            }
        }
        else
        {
            newScenarioIndex = 0;
        }

        if( newScenarioIndex != scenarioIndex )
        {
            scenarioIndex = newScenarioIndex;
            chart.clear( false );
            // Resetting the count before countersDataChanged makes it replot every sample, not
            // only new ones.
            prevValuesCount = 0;
            countersDataChanged();
            chart.setChartTitle( scenarioSelector.getText() );
        }
    }

    /**
     * Turns one sample into one point per series at x in seconds. The four time series also
     * receive the largest of the four values, e.g. time taken 120, avg 90, min 40 and max 300 all
     * pass 300 as the extra argument.
     */
    private void addCountersValue( int valueIndex )
    {
        ExecutionStatistic data = (ExecutionStatistic)countersValues.get( valueIndex );

        long timeTaken = getValueForCurrentScenario( data.getTimeTaken() );
        long avgTimeTaken = getValueForCurrentScenario( data.getAvgTimeTaken() );
        long minTimeTaken = getMinValueForCurrentScenario( data.getMinTimeTaken() );
        long maxTimeTaken = getMaxValueForCurrentScenario( data.getMaxTimeTaken() );
        long maximumValue = Math.max( Math.max( timeTaken, avgTimeTaken ), Math.max( minTimeTaken, maxTimeTaken ) );
        // The x axis counts the run's seconds; a sample's time is in milliseconds.
        long time = data.getTime() / 1000;

        chart.addPointToModel( virtualUsersPerSecondModel, time,
                getValueForCurrentScenario( data.getVirtualUsersPerSecond() ) );
        chart.addPointToModel( timeTakenModel, time, timeTaken, maximumValue );
        // These series may be null without a valid license, so each point is added only when its
        // series exists.
        if( avgTimeTakenModel != null )
            chart.addPointToModel( avgTimeTakenModel, time, avgTimeTaken, maximumValue );
        if( minTimeTakenModel != null )
            chart.addPointToModel( minTimeTakenModel, time, minTimeTaken, maximumValue );
        if( maxTimeTakenModel != null )
            chart.addPointToModel( maxTimeTakenModel, time, maxTimeTaken, maximumValue );
        chart.addPointToModel( failuresModel, time, getValueForCurrentScenario( data.getFailures() ) );
        chart.addPointToModel( tpsModel, time, getValueForCurrentScenario( data.getTps() ) );
        chart.addPointToModel( bpsModel, time, getValueForCurrentScenario( data.getBps() ) );
        if( queuedModel != null )
            chart.addPointToModel( queuedModel, time, getValueForCurrentScenario( data.getQueued() ) );
        if( failuresUsersPerSecondModel != null )
            chart.addPointToModel( failuresUsersPerSecondModel, time, getValueForCurrentScenario( data.getFailuresPerSecond() ) );
    }

    /**
     * For all scenarios the slot-0 value is ignored and the lowest per-scenario value is used,
     * e.g. [70, 40, 25, 60] gives 25. A single-slot array, or a chosen scenario, falls back to the
     * plain slot read.
     */
    private long getMinValueForCurrentScenario( long[] values )
    {
        // for all scenarios, take the lowest of the per-scenario values (index 1 onwards)
        if( scenarioIndex == 0 && values.length > 1 )
        {
            long min = values[1];
            for( int j = 1; j < values.length; j++ )
            {
                if( values[j] < min )
                    min = values[j];
            }
            return min;
        }
        else
            return getValueForCurrentScenario( values );
    }

    /**
     * Mirror of the minimum: for all scenarios, [70, 40, 25, 60] gives 70 from index 1 onwards,
     * here 60; otherwise the plain slot read is used.
     */
    private long getMaxValueForCurrentScenario( long[] values )
    {
        // for all scenarios, take the highest of the per-scenario values (index 1 onwards)
        if( scenarioIndex == 0 && values.length > 1 )
        {
            long max = values[1];
            for( int j = 1; j < values.length; j++ )
            {
                if( values[j] > max )
                    max = values[j];
            }
            return max;
        }
        else
            return getValueForCurrentScenario( values );
    }

    /**
     * Reads the slot for the selected scenario; an array too short for the index, e.g. length 2
     * with index 3, yields 0 instead of throwing.
     */
    private long getValueForCurrentScenario( long[] values )
    {
        if( scenarioIndex < values.length )
            return values[scenarioIndex];
        else
            return 0;
    }

    /**
     * Plots samples incrementally. If the list shrank below what was already plotted, e.g. it was
     * emptied, the chart is wiped and counting restarts at 0. Then each sample from
     * prevValuesCount to the end is added in order: with 5 plotted and 8 present, samples 5, 6 and
     * 7 are added and the count becomes 8.
     */
    private void countersDataChanged()
    {
        if( countersValues.size() < prevValuesCount )
        {
            chart.clear( false );
            prevValuesCount = 0;
        }

        while( prevValuesCount < countersValues.size() )
        {
            addCountersValue( prevValuesCount );
            prevValuesCount++;
        }
    }

    /**
     * Two statistics match when their variables share the same holder object by reference and
     * their labels, variable labels and sources are equal; null on either side counts as no match.
     */
    private boolean sameStatistics( Statistic<?> statistic1, Statistic<?> statistic2 )
    {
        if( statistic1 != null && statistic2 != null )
            return ( ( statistic1.getStatisticVariable().getStatisticHolder() == statistic2.getStatisticVariable()
                    .getStatisticHolder() ) && statistic1.getLabel().equals( statistic2.getLabel() )
                    && statistic1.getStatisticVariable().getLabel().equals( statistic2.getStatisticVariable().getLabel() ) && statistic1
                    .getSource().equals( statistic2.getSource() ) );
        else
            return false;
    }

    /**
     * Sets the SLA line of one series from assertions whose range constraint is on the matching
     * statistic. For each scenario it looks up the statistic of the given type and, among matching
     * assertions, keeps the lowest constraint maximum and that assertion's label, e.g. maxima 500
     * and 300 give 300. The found flag and value carry over between scenarios, and setSLA runs
     * after each scenario, so the final call decides the line. A null series is skipped.
     */
    private void checkNeedShowSLA( LoadUIChartModel model, StatisticUtils.StatisticType type )
    {
        if( model == null )
        {
            return;
        }
        boolean assertionFound = false;
        Double newSLA = 0.0;
        String assertionCaption = "";
        for( Object scenarioObj : loadTestFacade.getScenarios() )
        {
            LoadScenario scenario = ( LoadScenario )scenarioObj;

            for( Object assertionObj : loadTestFacade.getAssertions() )
            {
                LoadAssertion assertion = ( LoadAssertion )assertionObj;

                Statistic<?> chartStatistic = StatisticUtils.getStatistic( scenario.getSceneItem(), type );
                Statistic<?> assertionStatistic = ( Statistic<?> )assertion.getStatistic();
                if( sameStatistics( chartStatistic, assertionStatistic ) )
                {
                    if( assertion.getConstraint() instanceof RangeConstraint )
                    {
                        RangeConstraint constraint = ( RangeConstraint )assertion.getConstraint();
                        double value = constraint.getMax();
                        if( !assertionFound )
                        {
                            newSLA = value;
                            assertionCaption = assertion.getLabel();
                        }
                        else if( value < newSLA )
                        {
                            newSLA = value;
                            assertionCaption = assertion.getLabel();
                        }
                        assertionFound = true;
                    }
                }
            }
            if(!assertionFound)
            {
                // No matching range assertion so far sets the SLA to 0.
                model.setSLA( 0 );
            }
            else
            {
                // The maximum is cut to a whole number, e.g. 299.9 becomes 299.
                model.setSLA( newSLA.longValue() , assertionCaption );
            }
        }
    }

    @Handler
    public void onAssertionListChanged( AssertionListChangeNotification assertionMessage )
    {
        // Assertion list changes are filtered by project id.
        if( assertionMessage.getProjectId().equals( loadTestFacade.getProjectId() ) )
            assertionsDataChanged();
    }

    @Handler
    public void onAssertionChanges( AssertionChangeNotification assertionMessage )
    {
        // Single-assertion changes are filtered by whether the assertion belongs to this facade.
        if( isMyAssertion( assertionMessage ) )
            assertionsDataChanged();
    }

    /**
     * True when the notification's assertion id equals that of any assertion in the facade;
     * otherwise false.
     */
    private boolean isMyAssertion( AbstractAssertionNotification assertionMessage )
    {
        for( Object assertionObj : loadTestFacade.getAssertions() )
        {
            LoadAssertion assertion = ( LoadAssertion )assertionObj;

            if( assertion.getAssertionId().equals( assertionMessage.getAssertionId() ) )
                return true;
        }
        return false;
    }

    /**
     * Recomputes the SLA of every series on the Swing event thread. The VU series is included only
     * under a rate profile; null series are skipped inside checkNeedShowSLA.
     */
    private void assertionsDataChanged()
    {
        SwingUtilities.invokeLater( new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            if( isRateProfile() )
                                            {
                                                checkNeedShowSLA( virtualUsersPerSecondModel, StatisticUtils.StatisticType.VUsPs );
                                            }
                                            checkNeedShowSLA(timeTakenModel, StatisticUtils.StatisticType.TimeTaken );
                                            checkNeedShowSLA(avgTimeTakenModel, StatisticUtils.StatisticType.AvgTimeTaken);
                                            checkNeedShowSLA(minTimeTakenModel, StatisticUtils.StatisticType.MinTimeTaken);
                                            checkNeedShowSLA(maxTimeTakenModel, StatisticUtils.StatisticType.MaxTimeTaken);
                                            checkNeedShowSLA(failuresModel, StatisticUtils.StatisticType.Failures);
                                            checkNeedShowSLA( tpsModel, StatisticUtils.StatisticType.TPS );
                                            checkNeedShowSLA( bpsModel, StatisticUtils.StatisticType.BPS );
                                            checkNeedShowSLA( queuedModel, StatisticUtils.StatisticType.Queued );
                                            checkNeedShowSLA( failuresUsersPerSecondModel, StatisticUtils.StatisticType.FailuresPs);
                                        }
                                    }
        );
    }


    public LoadUIChart getLoadUIChart()
    {
        return chart;
    }

    /**
     * Decides from the first scenario only; with no scenarios it answers true, so the per-second
     * naming is the default.
     */
    private boolean isRateProfile()
    {
        if(loadTestFacade.getScenarios().size() > 0) {
            LoadScenario scenario = ( LoadScenario )loadTestFacade.getScenarios().get( 0 );
            return scenario.getLoadProfile().getType().getLoadGeneratorType().equals( LoadGeneratorType.RATE );
        }
        else {
            return true;
        }
    }

    @Handler
    void onProfileChanged( ProfileUpdateNotification profileChangeMessage )
    {
        // Only profile updates for a scene item of this facade are applied.
        if( loadTestFacade.isMySceneItem( profileChangeMessage.getNewProfile().getSceneItemId() ) )
            profileChanged();
    }

    /**
     * Under a rate profile the VU series gets the per-second name and its SLA is recomputed with
     * the rest. Otherwise it takes the plain VU name, and since assertionsDataChanged leaves it
     * alone in that case, its SLA is cleared to 0 here.
     */
    public void profileChanged()
    {
        if( isRateProfile() )
        {
            chart.setModelName( virtualUsersPerSecondModel, SENT_NAME1, SENT_DESCRIPTION1 );
            assertionsDataChanged();
        }
        else
        {
            chart.setModelName( virtualUsersPerSecondModel, SENT_NAME2, SENT_DESCRIPTION2 );
            virtualUsersPerSecondModel.setSLA( 0 );
        }
    }

}
