/*
 * Wraps one stored load test run record for the dashboard tiles, copying its figures and resolving
 * the live project and load test from the open workspace when the object is built. The getters
 * that return names prefer the live objects, so renamed items show their current names, and they
 * fall back to the stored names otherwise. Each run also builds one cell node: an open button when
 * the load test still exists, or a label when it does not. Instances are created by
 * LoadUITileUtils.updateLoadUITestRuns and read row by row by the LoadUITileReport data sources.
 */
package com.welvitro.ready.dashboard.tiles.loadui;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.event.ModelItemParameterMessage;
import com.welvitro.ready.db.model.dashboard.LoadUITestRunResultsEntry;

import java.util.Date;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseButton;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadUITestRun {

    private static final Logger log = LoggerFactory.getLogger( LoadUITestRun.class );

    private static final MessageSupport messages = MessageSupport.getMessages( LoadUITestRun.class );

    /**
     * Null when the project is not open in the current workspace, which makes getProjectName fall
     * back to the stored name.
     */
    private WsdlProject project;
    /**
     * Resolved once in the constructor and never refreshed, so a load test removed later still
     * counts as present for this object.
     */
    private final LoadTestModelItem loadTest;
    private String projectId;
    private String projectName;
    private String executionId;
    private String testId;
    private String testName;
    private String executionStatus;
    private String tileType;
    private Date startDateTime;
    /**
     * Whole units, produced by dividing the stored duration by 1000.
     */
    private long duration;
    private long failures;
    private long tps;
    private long targetExecutions;
    private long averageTimeTaken;
    private final long numberOfVU;
    /**
     * Holds either an open Button or a removed-item Label, chosen by whether the load test was
     * found.
     */
    private SimpleObjectProperty<Node> configureButton;

    /**
     * Copies the entry's fields, resolves the project and load test through LoadUITileUtils, then
     * builds the cell node. Both lookups scan the workspace's project list, so building many runs
     * repeats that scan for each one.
     */
    LoadUITestRun( LoadUITestRunResultsEntry historyEntry, String tileType ) {
        this.projectId = historyEntry.getProjectId();
        this.project = LoadUITileUtils.findProject( projectId );
        this.projectName = historyEntry.getProjectName();
        this.executionId = historyEntry.getExecutionId();
        this.testId = historyEntry.getModelItemId();
        this.loadTest = LoadUITileUtils.findLoadTest( projectId, testId );
        this.testName = historyEntry.getLoadUITestName();
        this.executionStatus = historyEntry.getStatusName();
        this.startDateTime = historyEntry.getStartDateTime();
        // Integer division drops the remainder, so a stored 90500 becomes 90.
        this.duration = historyEntry.getDuration() / 1000;
        this.failures = historyEntry.getFailures();
        this.tps = historyEntry.getTps();
        this.targetExecutions = historyEntry.getTargetExecutions();
        this.averageTimeTaken = historyEntry.getAverageTimeTaken();
        this.numberOfVU = historyEntry.getVUsNumber();
        this.tileType = tileType;

        // When no matching load test is found, the cell shows a label with a tooltip instead of a
        // button, styled as plain text.
        if( loadTest == null ) {
            configureButton = new SimpleObjectProperty<>( makeRemovedLabel() );
            configureButton.get().getStyleClass().add( "default-text" );
        }
        else {
            configureButton = new SimpleObjectProperty<>( new Button( messages.get( "LoadUIRecentRunsTile.Configure.Button.Open" ) ) );
            Button openButton = ( Button )configureButton.get();
            openButton.getStyleClass().addAll( "test-suite-stat-button", "clickable-object" );

            // Only the primary mouse button reacts; other clicks do nothing.
            openButton.setOnMouseClicked( event -> {
                if( event.getButton().equals( MouseButton.PRIMARY ) ) {
                    if( loadTest != null ) {
                        // The handler runs on the JavaFX thread, but the desktop panel, analytics
                        // call and event post are handed to the Swing event thread through
                        // invokeLater.
                        SwingUtilities.invokeLater( () -> {
                            UISupport.showDesktopPanel( loadTest );

                            Analytics.trackAction( ReadyApiActions.OPEN_ITEM_IN_OVERLAY, "TileType", tileType, "LoadTest",
                                    loadTest.getId() );

                            // Posts the load test together with this run's execution id under the
                            // key "OpenExecution", so that listeners can open this particular run
                            // rather than only the test.
                            EventBus.getEventBus().post( new ModelItemParameterMessage( loadTest, "OpenExecution", executionId ) );
                        } );
                        openButton.setDisable( false );
                    }
                    else {
                        log.error( String.format( messages.get( "LoadUIRecentRunsTile.Open.Error.NoLoadTest" ), testName ) );
                        openButton.setDisable( true );
                    }
                }
            } );
        }
    }

    private Node makeRemovedLabel() {
        Label removedItem = new Label( messages.get( "LoadUIRecentRunsTile.Open.Removed.Text" ) );
        removedItem.setTooltip( new Tooltip( messages.get( "LoadUIRecentRunsTile.Open.Removed.Tooltip" ) ) );
        return removedItem;
    }

    public WsdlProject getProject() {
        return project;
    }

    public String getTestId() {
        return testId;
    }

    public String getProjectId() {
        return projectId;
    }

    /**
     * Uses the live project name when the project is open, so a renamed project shows its current
     * name; otherwise it returns the name stored with the run.
     */
    public String getProjectName() {
        if( project != null )
            return project.getName();

        return projectName;
    }

    public String getExecutionId() {
        return executionId;
    }

    /**
     * Joins the test name and project name with a CRLF, giving a two-line label.
     */
    public String getFullTestLabel() {
        return getTestName() + "\r\n" + getProjectName();
    }

    public String getTestName() {
        if( loadTest != null )
            return loadTest.getName();

        return testName;
    }

    public String getExecutionStatus() {
        return executionStatus;
    }

    /**
     * Picks the passed message when there are zero failures and the failed message otherwise; for
     * example, 3 failures gives the failed text.
     */
    public String getStatus() {
        return messages.get( failures == 0 ? "LoadUIRecentRunsProjectResultsOverlay.Test.Passed"
                : "LoadUIRecentRunsProjectResultsOverlay.Test.Failed" );
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public long getDurationValue() {
        return duration;
    }

    public String getDuration() {
        return String.valueOf( duration );
    }

    public long getFailuresValue() {
        return failures;
    }

    public String getFailures() {
        return String.valueOf( failures );
    }

    public Long getTps() {
        return tps;
    }

    public long getTargetExecutionsValue() {
        return targetExecutions;
    }

    public String getTargetExecutions() {
        return String.valueOf( targetExecutions );
    }

    public long getAverageTimeTakenValue() {
        return averageTimeTaken;
    }

    public String getAverageTimeTaken() {
        return String.valueOf( averageTimeTaken );
    }

    public Node getConfigureButton() {
        return configureButton.get();
    }

    public long getNumberOfVU() {
        return numberOfVU;
    }
}
