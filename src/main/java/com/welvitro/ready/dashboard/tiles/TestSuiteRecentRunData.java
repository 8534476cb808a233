/*
 * Holds one test suite's latest passed, failed and unknown counts and exposes them as three JavaFX
 * chart data points that share one category label, so a chart can stack them in a single bar.
 * updateData stores new counts and then, on the JavaFX thread, writes them into the data points
 * and rebuilds the hover popover. toggleType hides or shows one kind by setting its Y value to
 * zero or back to its count. The popover copies the counts as text when it is built, so it has to
 * be rebuilt whenever they change.
 */
package com.welvitro.ready.dashboard.tiles;

import java.util.Arrays;
import java.util.List;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.chart.XYChart;
import javafx.scene.chart.XYChart.Data;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import org.controlsfx.control.PopOver;

public class TestSuiteRecentRunData
{
	private String testSuiteId;
	private String testSuiteName;
	private String projectId;
	private String projectName;
	private Data<String, Number> passedData;
	private Data<String, Number> failedData;
	private Data<String, Number> unknownData;
	private long passedCount;
	private long failedCount;
	private long unknownCount;
	/**
	 * All kinds start shown, so the first data points carry the real counts.
	 */
	private boolean passedShown = true;
	private boolean failedShown = true;
	private boolean unknownShown = true;
	private String name;
	private String fullName;
	private List<TestCaseRunData> testCaseData;

	public TestSuiteRecentRunData( String testSuiteId, String testSuiteName, String projectId, String projectName,
			long passed, long failed, long unknown, List<TestCaseRunData> testCaseData )
	{
		this( testSuiteId, testSuiteName, projectId, projectName, passed, failed, unknown, testCaseData, null );
	}

	public TestSuiteRecentRunData( String testSuiteId, String testSuiteName, String projectId, String projectName,
			long passed, long failed, long unknown, List<TestCaseRunData> testCaseData, NameMapper mapper )
	{
		this.passedCount = passed;
		this.failedCount = failed;
		this.unknownCount = unknown;
		this.testSuiteId = testSuiteId;
		this.testSuiteName = testSuiteName;
		this.projectId = projectId;
		this.projectName = projectName;
		this.testCaseData = testCaseData;

		this.fullName = testSuiteName + " | " + projectName;
		// The chart category is the mapped name when a mapper is given; fullName always keeps the
		// unmapped "suite | project" text.
		this.name = mapper != null ? mapper.map( fullName, testSuiteId ) : fullName;

		// The three points share the same X value, which puts them in one category of the chart.
		this.passedData = new XYChart.Data<>( name, passedCount );
		this.failedData = new XYChart.Data<>( name, failedCount );
		this.unknownData = new XYChart.Data<>( name, unknownCount );
	}

	public Data<String, Number> getPassedData()
	{
		return passedData;
	}

	public Data<String, Number> getFailedData()
	{
		return failedData;
	}

	public Data<String, Number> getUnknownData()
	{
		return unknownData;
	}

	public String getName()
	{
		return name;
	}

	public String getFullName()
	{
		return fullName;
	}

	public String getProjectName()
	{
		return projectName;
	}

	public String getProjectId()
	{
		return projectId;
	}

	public String getTestSuiteId()
	{
		return testSuiteId;
	}

	public String getTestSuiteName()
	{
		return testSuiteName;
	}

	public List<TestCaseRunData> getTestCaseData()
	{
		return testCaseData;
	}

	public void updateData( long passedCount, long failedCount, long unknownCount,
			List<TestCaseRunData> testCaseRunData )
	{
		// Counts change at once on the calling thread, while the chart values change later, so the
		// getters can show new counts before the chart does.
		this.passedCount = passedCount;
		this.failedCount = failedCount;
		this.unknownCount = unknownCount;
		this.testCaseData = testCaseRunData;

		// Chart data belongs to the live scene graph, so its changes are queued onto the JavaFX
		// application thread.
		Platform.runLater( () -> {
			// A hidden kind stays at zero after a refresh, so new data does not make it reappear.
			passedData.setYValue( passedShown ? passedCount : 0 );
			failedData.setYValue( failedShown ? failedCount : 0 );
			unknownData.setYValue( unknownShown ? unknownCount : 0 );

			// The popover labels hold text copied from the counts, so a new popover is built with
			// the updated values.
			initPopup();
		} );
	}

	public void initPopup()
	{
		setupHover( getNodeList() );
	}

	public List<Node> getNodeList()
	{
		// The nodes are the ones the chart made for these points, so this list only means
		// something after the points have been plotted.
		return Arrays.asList( passedData.getNode(), failedData.getNode(), unknownData.getNode() );
	}

	public void toggleType( String type, boolean show )
	{
		// Anything that is neither PASSED nor FAILED is treated as unknown; type must not be null
		// because equals is called on it.
		if( type.equals( TestSuiteStatTile.PASSED ) )
		{
			passedShown = show;
			toggleData( passedData, show, passedCount );
		}

		else if( type.equals( TestSuiteStatTile.FAILED ) )
		{
			failedShown = show;
			toggleData( failedData, show, failedCount );
		}

		else
		{
			unknownShown = show;
			toggleData( unknownData, show, unknownCount );
		}
	}

	public void rebuildData()
	{
		// The new points take the full counts, not the zero of a hidden kind, while the shown
		// flags keep their values.
		passedData = new XYChart.Data<>( name, passedCount );
		failedData = new XYChart.Data<>( name, failedCount );
		unknownData = new XYChart.Data<>( name, unknownCount );
	}

	private void setupHover( List<Node> nodes )
	{
		PopOver popup = DashboardChartTooltipHelper.prepareTooltip( makePopupContent(), "test-suite-tile-arrow",
				"popup.css" );
		DashboardChartTooltipHelper.setupHoverForStackedBar( nodes, popup );
	}

	private Pane makePopupContent()
	{
		BorderPane pane = new BorderPane();
		pane.getStyleClass().add( "chart-tooltip" );

		VBox titleWrapper = new VBox();
		titleWrapper.setAlignment( Pos.CENTER );
		titleWrapper.setPadding( new Insets( 8, 5, 0, 5 ) );
		Label title = new Label( testSuiteName );
		title.getStyleClass().add( "white-text" );
		titleWrapper.getStyleClass().add( "chart-tooltip-header" );
		titleWrapper.getChildren().add( title );

		pane.setTop( titleWrapper );

		GridPane gridPane = new GridPane();
		gridPane.setPadding( new Insets( 8, 8, 8, 8 ) );
		gridPane.setHgap( 10 );
		gridPane.setAlignment( Pos.CENTER );

		// The total is the sum of the three counts: 5 passed, 2 failed and 1 unknown give 8.
		DashboardTileBase.addColumnIntoTooltip( gridPane, new Label( "Project:" ), new Label( projectName ) );
		DashboardTileBase.addColumnIntoTooltip( gridPane, new Label( "Total Test Cases:" ),
				new Label( String.valueOf( getTestCasesCount() ) ) );
		DashboardTileBase.addColumnIntoTooltip( gridPane, new Label( "Pass:" ),
				new Label( String.valueOf( passedCount ) ) );
		DashboardTileBase.addColumnIntoTooltip( gridPane, new Label( "Fail:" ),
				new Label( String.valueOf( failedCount ) ) );
		DashboardTileBase.addColumnIntoTooltip( gridPane, new Label( "Unknown:" ),
				new Label( String.valueOf( unknownCount ) ) );

		pane.setCenter( gridPane );

		return pane;
	}

	private void toggleData( Data<String, Number> data, boolean show, long value )
	{
		if( show )
			data.setYValue( value );
		else
			data.setYValue( 0 );
	}

	public long getTestCasesCount()
	{
		return passedCount + failedCount + unknownCount;
	}

	public long getPassedCount()
	{
		return passedCount;
	}

	public long getFailedCount()
	{
		return failedCount;
	}

	public long getUnknownCount()
	{
		return unknownCount;
	}

	public boolean hasDisplayedData()
	{
		// This tests the displayed Y values, not the counts: with counts 3, 0, 0 and passed
		// hidden, it returns false.
		if( passedData.getYValue().longValue() <= 0 && failedData.getYValue().longValue() <= 0
				&& unknownData.getYValue().longValue() <= 0 )
			return false;
		else
			return true;
	}
}
