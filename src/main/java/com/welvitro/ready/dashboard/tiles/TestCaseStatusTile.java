/*
 * Dashboard tile that charts test case results per test suite for SoapUI NG and opens a detail
 * overlay when a chart node is clicked. Its settings live in the tile's XML config, and the config
 * getters create and attach any missing section on first access. updateDataFromConfig copies the
 * stored result filters into the checkboxes, builds a FilterObject from them and applies the
 * stored date range. Each time a data holder is added to the chart, that holder's nodes get click
 * handlers that narrow a filter copy to the suite and send analytics. onLoad registers the tile
 * and its overlay on the event bus, and onUnload removes both.
 */
package com.welvitro.ready.dashboard.tiles;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.config.DashboardDateFilterConfig;
import com.eviware.soapui.config.DashboardTestResultFilterConfig;
import com.eviware.soapui.config.DashboardTileConfig;
import com.eviware.soapui.config.TestCaseStatusTileSettingsConfig;
import com.eviware.soapui.model.notification.TestCaseAddOrRemoveMessage;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.support.MessageSupport;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.dashboard.DashboardGui;
import com.welvitro.ready.dashboard.TemplateTile;
import com.welvitro.ready.db.repository.TestCaseStatRepository;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.events.LicenseMessage;
import com.welvitro.ready.license.util.LicenseUtil;

import jakarta.validation.constraints.NotNull;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import javafx.application.Platform;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.layout.BorderPane;

import net.engio.mbassy.listener.Handler;

import org.apache.xmlbeans.XmlObject;

public class TestCaseStatusTile extends TestCaseStatusBase
{
	public static final String TILE_NAME = "Test Case Status";
	private static final MessageSupport messages = MessageSupport.getMessages( TestCaseStatusTile.class );
	private static final TemplateTile.DynamicTileType TILE_TYPE = TemplateTile.DynamicTileType.TEST_CASE_STATUS_TILE;
	private static final String ABOUT_TILE = "Provides a summary of test results organized by test suites.\n\nTo view data, run a test case in " + ModuleType.SOAPUI_NG + ".";
	private static final String HELP_URL = "/dashboard/test-case-status.html";

	/**
	 * Created on the first onLoad and kept afterwards, so later loads register the same overlay
	 * again rather than building a new one.
	 */
	private TestCaseStatusOverlay overlay;
	/**
	 * Filter from the last showOverlay call; null until an overlay has been shown, which keeps
	 * updateDataFromConfig from refreshing an overlay that was never opened.
	 */
	private FilterObject overlayFilter;

	public TestCaseStatusTile( TestCaseStatRepository testCaseStatRepository )
	{
		super( testCaseStatRepository, TILE_TYPE, TILE_NAME , null);
	}

	@Override
	public void onLoad( DashboardGui dashboard ) throws Exception
	{
		// The base load runs before the event bus registration, so the handlers below only start
		// receiving messages once the base class has loaded.
		super.onLoad( dashboard );
		EventBus.getEventBus().register( this );

		if( overlay == null )
		{
			overlay = new TestCaseStatusOverlay( testCaseStatRepository );
		}

		EventBus.getEventBus().register( overlay );
	}

	@Override
	public void onUnload() throws Exception
	{
		EventBus.getEventBus().unregister( this );
		EventBus.getEventBus().unregister( overlay );
	}

	/**
	 * Only license messages for the SoapUIPro module trigger a refresh; messages for any other
	 * module are ignored.
	 */
	@Handler
	public void onLicenseUpdate( LicenseMessage message )
	{
		if( LicenseUtil.nameMatchesModule( message.getLicensedModuleName(), LicensedModule.SoapUIPro ) )
		{
			updateOnLicenceChange();
		}
	}

	@Handler
	public void onTestCaseCountUpdate( TestCaseAddOrRemoveMessage message )
	{
		// Deferred with Platform.runLater so the toolbar update runs on the JavaFX application
		// thread, whatever thread delivered the message.
		Platform.runLater( this::updateLeftToolBar );
	}

	@Override
	protected Optional<TileDescription> getAboutDescription()
	{
		return Optional.of( new TileDescription( ABOUT_TILE, HELP_URL ) );
	}

	@Override
	protected ModuleType getModuleType()
	{
		return ModuleType.SOAPUI_NG;
	}

	/**
	 * Returns the first project in workspace order that has a test suite with at least one test
	 * case, or null when no project has any.
	 */
	@Override
	protected Project getProjectWithTest()
	{
		List<? extends Project> projects = ApplicationEnvironment.getWorkspace().getProjectList();
		Optional<? extends Project> project = projects.stream().filter( projectItem -> projectItem.getTestSuiteList().stream().filter( testSuite -> testSuite.getTestCaseCount() > 0 ).findFirst().isPresent() ).findFirst();

		if( project.isPresent() )
		{
			return project.get();
		}

		return null;
	}

	/**
	 * Creates and attaches an empty date-mode element if none is stored; all of its isSet checks
	 * then return false, and updateDataFromConfig falls back to today.
	 */
	@Override
	protected DashboardDateFilterConfig getModeConfig()
	{
		DashboardDateFilterConfig modeConfig = ((TestCaseStatusTileSettingsConfig)getSettingsConfig()).getMode();
		if( modeConfig == null )
		{
			modeConfig = DashboardDateFilterConfig.Factory.newInstance();
			((TestCaseStatusTileSettingsConfig)getSettingsConfig()).setMode( modeConfig );
		}
		return modeConfig;
	}

	/**
	 * Later reads and writes go through the same attached element, so changes made through the
	 * casts below are stored in the tile config.
	 */
	@Override
	public XmlObject getSettingsConfig()
	{
		DashboardTileConfig config = getConfig();
		XmlObject settings = config.getSettings();
		if( settings == null )
		{
			settings = TestCaseStatusTileSettingsConfig.Factory.newInstance();
			config.setSettings( settings );
		}
		return settings;
	}

	/**
	 * type is compared against the FAILED, PASSED and UNKNOWN constants; any other string changes
	 * no flag, but updateTileConfig still runs.
	 */
	@Override
	protected void setSettingsFilter( @NotNull String type, boolean value )
	{
		DashboardTestResultFilterConfig filterConfig = getFilterConfig();
		if( type.equals( FAILED ) )
		{
			filterConfig.setFailed( value );
		}
		if( type.equals( PASSED ) )
		{
			filterConfig.setPassed( value );
		}
		if( type.equals( UNKNOWN ) )
		{
			filterConfig.setUnknown( value );
		}

		updateTileConfig();
	}

	@Override
	protected void setSettingsProject( String projectId )
	{
		((TestCaseStatusTileSettingsConfig)getSettingsConfig()).setProject( projectId );

		updateTileConfig();
	}

	/**
	 * Filter element is created and attached on first access, like the settings and mode elements.
	 */
	private DashboardTestResultFilterConfig getFilterConfig()
	{
		DashboardTestResultFilterConfig filterConfig = ((TestCaseStatusTileSettingsConfig)getSettingsConfig()).getFilter();
		if( filterConfig == null )
		{
			filterConfig = DashboardTestResultFilterConfig.Factory.newInstance();
			((TestCaseStatusTileSettingsConfig)getSettingsConfig()).setFilter( filterConfig );
		}
		return filterConfig;
	}

	@Override
	protected Node createComponent()
	{
		BorderPane mainPane = new BorderPane();
		createWatermarkOfTile();

		// The chart pane is inserted at index 0, ahead of any children the watermark area already
		// holds.
		watermarkAreaOfTile.getChildren().add( 0, buildChartPane() );
		mainPane.setCenter( watermarkAreaOfTile );
		mainPane.setTop( buildToolbar( projectComboHandler ) );

		return mainPane;
	}

	@Override
	protected Node buildChartPane()
	{
		// The base pane it returns is discarded; only the chart and chartScroll it works with are
		// wrapped into the pane built below.
		super.buildChartPane();

		DashboardGuiElements.configureTileChartHeight( chart, chartScroll );
		DashboardGuiElements.configureHorizontalScrollAppearRules( chartScroll );

		BorderPane chartPane = new BorderPane();
		createWatermarkOfChart( null );

		watermarkAreaOfChart.getChildren().add( 0, chartScroll );
		chartPane.setCenter( watermarkAreaOfChart );
		chartPane.setBottom( buildResultFiltersPane( typeFiltersHandler ) );

		return chartPane;
	}

	@Override
	public void updateDataFromConfig()
	{
		// Runs first because the FilterObject below reads the checkbox states this call sets.
		updateDataFiltersFromConfig();

		TestCaseStatusTileSettingsConfig settingsConfig = (TestCaseStatusTileSettingsConfig)getSettingsConfig();

		String projectId;
		// When the stored settings have no project, the tile uses ALL_PROJECTS.
		if( settingsConfig.isSetProject() )
		{
			projectId = settingsConfig.getProject();
		}
		else
		{
			projectId = ALL_PROJECTS;
		}

		FilterObject appliedFilters = new FilterObject();
		appliedFilters.projectId = projectId;
		appliedFilters.showFailed = failed.isSelected();
		appliedFilters.showPassed = passed.isSelected();
		appliedFilters.showUnknown = unknown.isSelected();

		DashboardDateFilterConfig modeConfig = getModeConfig();
		// When this check holds, the last-week range is applied and the method returns at once, so
		// the stored mode is ignored and the overlay refresh at the end is skipped.
		if( shouldSetRangeToLastWeek() )
		{
			setLastWeekMenuItem( appliedFilters );
			return;
		}

		// Stored modes are checked in a fixed order (yesterday, last week, last month, custom),
		// and today is the fallback when none is set.
		if( modeConfig.isSetYesterday() )
		{
			setYesterdayMenuItem( appliedFilters );
		}
		else if( modeConfig.isSetLastWeek() )
		{
			setLastWeekMenuItem( appliedFilters );
		}
		else if( modeConfig.isSetLastMonth() )
		{
			setLastMonthMenuItem( appliedFilters );
		}
		else if( modeConfig.isSetCustom() )
		{
			DashboardDateFilterConfig.Custom customConfig = modeConfig.getCustom();

			Date start = customConfig.getStart().getTime();
			Date end = customConfig.getEnd().getTime();

			setCustomMenuItem( start, end, appliedFilters );
		}
		else
		{
			setTodayMenuItem( appliedFilters );
		}

		// Requires both an overlay and a filter from an earlier showOverlay call; otherwise only
		// the tile itself is updated.
		if( overlay != null && overlayFilter != null )
		{
			overlay.setOverlayParam( mode, overlayFilter );
		}
	}

	/**
	 * A flag missing from the config defaults to true and is written back, so a new tile shows
	 * failed, passed and unknown results until the user clears one.
	 */
	private void updateDataFiltersFromConfig()
	{
		DashboardTestResultFilterConfig filterConfig = getFilterConfig();

		boolean defaultValue = true;
		if( !filterConfig.isSetFailed() )
		{
			filterConfig.setFailed( defaultValue );
		}
		if( !filterConfig.isSetPassed() )
		{
			filterConfig.setPassed( defaultValue );
		}
		if( !filterConfig.isSetUnknown() )
		{
			filterConfig.setUnknown( defaultValue );
		}

		boolean showFailed = filterConfig.getFailed();
		boolean showPassed = filterConfig.getPassed();
		boolean showUnknown = filterConfig.getUnknown();
		failed.setSelected( showFailed );
		passed.setSelected( showPassed );
		unknown.setSelected( showUnknown );
	}

	private void setOpenOverlayAction( TestCaseStatusDataHolder data )
	{
		Platform.runLater( () -> {
			// filterObject is cloned when the runnable runs, and each suite gets its own copy, so
			// setting its suite and project ids does not change the tile's filter.
			FilterObject clone = filterObject.clone();
			clone.testSuiteId = data.getTestSuiteId();
			clone.projectId = data.getProjectId();
			// Null entries in the node list are skipped; each remaining node gets the click action
			// and the closed-hand cursor.
			data.getNodeList().stream().filter( node -> node != null ).forEach( node -> {
				setupClick( node, clone, sendAnalytics( data, node ) );
				node.setCursor( Cursor.CLOSED_HAND );
			} );
		} );
	}

	@Override
	protected void showOverlay( FilterObject filterObject )
	{
		// Stored before the base call so that updateDataFromConfig can later push the same filter
		// into the overlay again.
		overlayFilter = filterObject;
		super.showOverlay( filterObject );

		overlay.setOverlayParam( mode, overlayFilter );

		// The overlay's settings content is passed when present and null otherwise; the tile type
		// string goes along with the overlay pane and name.
		dashboard.showInOverlay( overlay.getMainPane(), overlay.getName(), overlay.getSettingsContent().isPresent() ? overlay.getSettingsContent().get() : null, getTileType().toString() );
	}

	private Runnable sendAnalytics( TestCaseStatusDataHolder data, Node node )
	{
		// The node is matched by identity against the passed and failed nodes; any other node,
		// such as the unknown one, is reported as UNKNOWN.
		String clickedNodeType;
		if( node == data.getPassedData().getNode() )
		{
			clickedNodeType = PASSED;
		}
		else if( node == data.getFailedData().getNode() )
		{
			clickedNodeType = FAILED;
		}
		else
		{
			clickedNodeType = UNKNOWN;
		}

		// The node type is fixed when the runnable is made, but the test case count is read only
		// when the click runs it.
		return () -> Analytics.trackAction( ReadyApiActions.CLICK_TILE_NODE, "TileType", getTileType().toString(), "ClickedNodeType", clickedNodeType, "Project", data.getProjectId(), "TestSuite", data.getTestSuiteId(), "TestCases count", String.valueOf( data.getTestCaseMap().values().size() ) );
	}

	@Override
	protected void addDataToChart( TestCaseStatusDataHolder dataHolder )
	{
		super.addDataToChart( dataHolder );
		// Click handlers are wired only after the base class has added the holder's data to the
		// chart.
		setOpenOverlayAction( dataHolder );
	}

	/**
	 * Relies on onLoad having already created the overlay.
	 */
	@Override
	protected Optional<String> getOverlayName()
	{
		return Optional.ofNullable( overlay.getName() );
	}
}
