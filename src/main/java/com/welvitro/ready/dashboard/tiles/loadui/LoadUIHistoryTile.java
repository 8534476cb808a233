/*
 * Shows recent load test runs as a bar chart with three bars per run: average response time,
 * duration and failures. It filters runs by a period menu and a project combo box. Each period
 * setter stores currentStartDate and currentEndDate and posts updateChart to the JavaFX thread.
 * updateChart clears the series, refreshes the project filter, loads runs from the repository and
 * adds one BarToObjectRelation per run, keyed by a "%n" pseudo category that the x-axis listener
 * swaps for the real test name. Event bus handlers registered in onLoad trigger reloads, and
 * period, project and series visibility are saved in a LoadHistoryTileSettingsConfig.
 */
package com.welvitro.ready.dashboard.tiles.loadui;

import com.eviware.loadui.api.events.notify.test.LoadUIDBUpdatedNotification;
import com.eviware.loadui.util.FormattingUtils;
import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.config.DashboardDateFilterConfig;
import com.eviware.soapui.config.DashboardTileConfig;
import com.eviware.soapui.config.LoadHistoryTileSettingsConfig;
import com.eviware.soapui.config.LoadResultFilterConfig;
import com.eviware.soapui.model.notification.LoadTestAddOrRemoveMessage;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.reporting.engine.jasper.view.SoapUIProJasperViewer;
import com.eviware.soapui.support.DateUtil;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.icons.ImageLoaderSingleton;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.event.ModelItemDeletionMessage;
import com.welvitro.ready.core.event.ModelItemUpdateMessage;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.dashboard.DashboardGui;
import com.welvitro.ready.dashboard.JavaFXUtils;
import com.welvitro.ready.dashboard.TemplateTile;
import com.welvitro.ready.dashboard.tiles.ChartBuilder;
import com.welvitro.ready.dashboard.tiles.DashboardChartTooltipHelper;
import com.welvitro.ready.dashboard.tiles.DashboardGuiElements;
import com.welvitro.ready.dashboard.tiles.DashboardTileBase;
import com.welvitro.ready.dashboard.tiles.ExportableDashboardTile;
import com.welvitro.ready.dashboard.tiles.IntegerStringConverter;
import com.welvitro.ready.dashboard.tiles.TileConstants;
import com.welvitro.ready.dashboard.tiles.TileReportBase;
import com.welvitro.ready.dashboard.tiles.components.ComboBoxItem;
import com.welvitro.ready.dashboard.tiles.components.PeriodMenu;
import com.welvitro.ready.db.repository.LoadUITestRunResultsRepository;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.events.LicenseMessage;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.ui.actions.file.QuickCreateLoadTestAction;
import com.sun.javafx.collections.ObservableListWrapper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.TreeMap;

import javafx.application.Platform;
import javafx.beans.NamedArg;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.chart.Axis;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.chart.XYChart.Series;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;

import javax.annotation.Nullable;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import net.engio.mbassy.listener.Handler;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

import org.apache.commons.lang3.StringUtils;
import org.apache.xmlbeans.XmlObject;
import org.controlsfx.control.PopOver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Members used here but not declared in this class, such as watermarkAreaOfTile, getPeriodMenu,
 * licenseManagerService and the setSettings helpers, are inherited.
 */
public class LoadUIHistoryTile extends ExportableDashboardTile {
	private static final Logger log = LoggerFactory.getLogger(LoadUIHistoryTile.class);

	private static final MessageSupport messages = MessageSupport.getMessages(LoadUIHistoryTile.class);

	public static final String TILE_NAME = messages.get("LoadUIRecentRunsTile.Name");

	private static final String LEGEND_AVG_RESPONSE_TIME = messages.get("LoadUIRecentRunsTile.Legend.AvgResponseTime");
	private static final String LEGEND_DURATION = messages.get("LoadUIRecentRunsTile.Legend.Duration");
	private static final String LEGEND_FAILURES = messages.get("LoadUIRecentRunsTile.Legend.Failures");

	private static final TemplateTile.DynamicTileType TILE_TYPE = TemplateTile.DynamicTileType.LOADUI_HISTORY_TILE;

	private static final ImageIcon TILE_IMAGE = ImageLoaderSingleton.INSTANCE.load("/tile-load-test-results.png");

	private static final String ABOUT_TILE = messages.get("LoadUIRecentRunsTile.About.Description");
	private static final String HELP_URL = "/dashboard/load-test-results.html";

	/**
	 * Used as a String.format pattern with the index 1 to 5 in generateRandomSampleData, so it
	 * yields one name per sample bar group.
	 */
	private static String DEFAULT_TEST_NAME = messages.get("LoadUIRecentRunsTile.DefaultTestName");

	/**
	 * Each run's category is this prefix plus its index in barToObjectRelations. Two runs of the
	 * same test therefore still get separate bar groups. The axis listener recognises labels that
	 * start with this prefix and swaps in the test name.
	 */
	private static final String PREFIX_PSEUDO_NAME = "%";

	/**
	 * Horizontal pixels reserved for one run's group of bars. getSpaceForOneDataElement returns
	 * it, and BarChartEx uses it to size the chart's minimum width and end margin.
	 */
	private static final int TEST_BARS_WIDTH = 130;
	/**
	 * MARK_RADIUS and MARGIN_OF_LAMP set the size of the status dot and its offset to the left of
	 * the tick label in updateCategoryMark.
	 */
	private static final int MARK_RADIUS = 3;
	private static final int MARGIN_OF_LAMP = 2;

	/**
	 * The first colour is used for a run's dot when its failures value is 0; the second is used
	 * for any other value.
	 */
	private static final Color DOT_RESULT_GREEN = Color.valueOf("#6AE080");
	private static final Color DOT_RESULT_RED = Color.valueOf("#EA4934");

	private final LoadUITestRunResultsRepository loadUITestRunResultsRepository;

	/**
	 * The current period bounds. The constructor sets both to today's midnight, so isTodayHistory
	 * and the repository queries never see null after construction.
	 */
	private Date currentStartDate;
	private Date currentEndDate;

	private ComboBox<ComboBoxItem> projectsComboBox;

	/**
	 * Field initializers run in textual order, so this list already holds the three series, in bar
	 * order, by the time updateChart hands it to the chart.
	 */
	private List<Series<String, Number>> chartSeries = new ArrayList<>();

	/**
	 * createSeries also appends each series to chartSeries. The order avg, duration, failures is
	 * the left-to-right order of the bars inside each category.
	 */
	private Series<String, Number> avgSeries = createSeries(chartSeries, LEGEND_AVG_RESPONSE_TIME);
	private Series<String, Number> durationSeries = createSeries(chartSeries, LEGEND_DURATION);
	private Series<String, Number> failuresSeries = createSeries(chartSeries, LEGEND_FAILURES);

	/**
	 * These check boxes stay null until the first updateCustomLegend call, which is why
	 * updateChart tests them before applying their state.
	 */
	private CheckBox cbAvg;
	private CheckBox cbDuration;
	private CheckBox cbFailures;

	private BarChart<String, Number> barChart;
	/**
	 * loadUITestRuns is filled by LoadUITileUtils for the current period and project.
	 * barToObjectRelations gets one entry per plotted run, and each entry's position matches the
	 * number in its pseudo category.
	 */
	private ObservableList<LoadUITestRun> loadUITestRuns = FXCollections.observableArrayList();
	private ObservableList<BarToObjectRelation> barToObjectRelations = FXCollections.observableArrayList();
	private ScrollPane scrollArea;
	private HBox externalLegendArea;
	private CategoryAxis xAxis;
	private NumberAxis yAxis;
	/**
	 * These flags are set while code rebuilds or reselects the project combo, so its onAction
	 * handler does not schedule another chart update in response.
	 */
	private boolean isUpdatingChart = false;
	private boolean isUpdatingProjectFilter = false;

	/**
	 * TreeMaps keep the sample categories sorted by name. The maps are filled once and then
	 * reused, so the sample bars keep the same heights across refreshes.
	 */
	private Map<String, Integer> sampleDataAvg = new TreeMap<>();
	private Map<String, Integer> sampleDataDuration = new TreeMap<>();
	private Map<String, Integer> sampleDataFailures = new TreeMap<>();

	/**
	 * Set in createBarChart. Test names on the x-axis are truncated to this width in pixels.
	 */
	private double maxWidthOfTickLabel = 0.0;

	/**
	 * The overlay most recently opened by a bar click. Deletion and config updates are forwarded
	 * to it, and onUnload drops it.
	 */
	LoadUIHistoryTileOverlay overlay = null;

	/**
	 * barChart does not exist yet, so getTodayHistory(false) only sets the dates and does not
	 * schedule a chart update.
	 */
	public LoadUIHistoryTile(LoadUITestRunResultsRepository loadUITestRunResultsRepository) {
		super(TILE_TYPE, TILE_NAME, messages.get("LoadUIRecentRunsTile.Description"));
		this.loadUITestRunResultsRepository = loadUITestRunResultsRepository;
		licenseManagerService = getLicenseManagerService(LicensedModule.LoadUI);
		LoadUITileUtils.checkEmptyLoadUIHistory(loadUITestRunResultsRepository);
		getTodayHistory(false);
	}

	/**
	 * Event bus handlers may run off the JavaFX thread. The reload and the toolbar refresh are
	 * therefore both posted with Platform.runLater.
	 */
	@Handler
	void onLoadUIDatabaseUpdated(LoadUIDBUpdatedNotification summaryStoredNotification) {
		reloadRecentLoadUIRuns();
		Platform.runLater(() -> updateLeftToolBar());
	}

	@Override
	public ImageIcon getImage() {
		return TILE_IMAGE;
	}

	@Handler
	public void onModelItemUpdateMessage(ModelItemUpdateMessage modelItemUpdateMessage) {
		// Only a change to the "name" property reloads the chart, because the test and project
		// names appear in labels and tooltips.
		if (modelItemUpdateMessage.getPropertyName().equals("name")) {
			reloadRecentLoadUIRuns();
		}
	}

	@Handler
	public void onLoadTestCountUpdate(LoadTestAddOrRemoveMessage message) {
		Platform.runLater(this::updateLeftToolBar);
	}

	@Handler
	public void onLicenseUpdate(LicenseMessage message) {
		if (LicenseUtil.nameMatchesModule(message.getLicensedModuleName(), LicensedModule.LoadUI)) {
			updateOnLicenceChange();
		}
	}

	@Handler
	public void onModelItemDeletionMessage(ModelItemDeletionMessage message) {
		if (overlay != null) {
			Platform.runLater(() -> {
				overlay.updateData();
			});
		}
	}

	/**
	 * Creates a named series and registers it in the given list. The return value and the list
	 * entry are the same series object.
	 */
	private static XYChart.Series<String, Number> createSeries(List<Series<String, Number>> chartSeries, String seriesName) {
		XYChart.Series<String, Number> series = new XYChart.Series<>();
		series.setName(seriesName);
		chartSeries.add(series);
		return series;
	}

	/**
	 * Clears the time fields to local midnight before adding the offset, so offset -1 gives
	 * yesterday at 00:00:00.000. Calendar rolls over months and years. isTodayHistory relies on
	 * this exact millisecond value when it compares with equals.
	 */
	static Date getDateByOffsetOfToday(int offset) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.DAY_OF_MONTH, offset);
		return calendar.getTime();
	}

	static Date getYesterday() {
		return getDateByOffsetOfToday(-1);
	}

	public static Date getToday() {
		return getDateByOffsetOfToday(0);
	}

	/**
	 * Builds popover content with the test name as header and a grid of label/value rows. type
	 * selects which single metric row appears, so each bar's popover shows only its own metric.
	 */
	private static Pane makeTooltipContent(String loadTestName, LoadUITestRun loadUITestRun, String type) {
		VBox header = new VBox();
		header.setPadding(new Insets(8, 5, 5, 5));
		header.setAlignment(Pos.CENTER);

		Label labelHeader = new Label(loadTestName);
		labelHeader.getStyleClass().clear();
		labelHeader.getStyleClass().add("loadui-tooltip-header");
		header.getChildren().add(labelHeader);

		GridPane gridPane = new GridPane();
		gridPane.setPadding(new Insets(8, 8, 8, 8));
		gridPane.setHgap(10);
		gridPane.setAlignment(Pos.CENTER);

		addColumnIntoTooltip(gridPane, new Label(messages.get("LoadUIRecentRunsTile.Tooltip.Detail.Project")),
				new Label(loadUITestRun.getProjectName()));

		addColumnIntoTooltip(gridPane, new Label(messages.get("LoadUIRecentRunsTile.Tooltip.Detail.ExecutionStatus")),
				new Label(loadUITestRun.getStatus()));

		if (type.equals(LEGEND_AVG_RESPONSE_TIME)) {
			addColumnIntoTooltip(gridPane, new Label(messages.get("LoadUIRecentRunsTile.Tooltip.Detail.AverageResponseTime")),
					new Label(FormattingUtils.formatTimeShortMs(loadUITestRun.getAverageTimeTakenValue())));
		}

		if (type.equals(LEGEND_DURATION)) {
			// The duration value is multiplied by 1000 before formatting as milliseconds; a value
			// of 90 is formatted as 90000 ms.
			addColumnIntoTooltip(gridPane, new Label(messages.get("LoadUIRecentRunsTile.Tooltip.Detail.Duration")),
					new Label(FormattingUtils.formatTimeShortMs(loadUITestRun.getDurationValue() * 1000L)));
		}

		if (type.equals(LEGEND_FAILURES)) {
			addColumnIntoTooltip(gridPane, new Label(messages.get("LoadUIRecentRunsTile.Tooltip.Detail.Failures")),
					new Label(loadUITestRun.getFailures()));
		}

		addColumnIntoTooltip(gridPane, new Label(messages.get("LoadUIRecentRunsTile.Tooltip.Detail.TargetExecutions")),
				new Label(loadUITestRun.getTargetExecutions()));

		addColumnIntoTooltip(gridPane, new Label(messages.get("LoadUIRecentRunsTile.Tooltip.Detail.LastRun")),
				new Label(getOneLineDateFormat().format(loadUITestRun.getStartDateTime())));

		VBox content = new VBox();
		content.getStyleClass().add("chart-tooltip");
		content.getChildren().addAll(header, gridPane);
		return content;
	}

	/**
	 * The reload is posted to the JavaFX thread, and registering with the event bus afterwards
	 * lets database and model events trigger later reloads.
	 */
	@Override
	public void onLoad(DashboardGui dashboard) throws Exception {
		super.onLoad(dashboard);
		reloadRecentLoadUIRuns();
		EventBus.getEventBus().register(this);
	}

	/**
	 * Unregisters first so no handler starts a reload during teardown. removeCategoryMark defers
	 * the actual node removal, but each lambda keeps its own relation, so clearing the list right
	 * afterwards does not lose the marks.
	 */
	@Override
	public void onUnload() {
		EventBus.getEventBus().unregister(this);
		overlay = null;

		barToObjectRelations.forEach(this::removeCategoryMark);

		loadUITestRuns.clear();
		barToObjectRelations.clear();

		avgSeries.getData().clear();
		durationSeries.getData().clear();
		failuresSeries.getData().clear();
	}

	/**
	 * Layout: the project combo sits on top, the horizontally scrolling chart in the centre and
	 * the legend strip at the bottom. The legend check boxes are added later by
	 * updateCustomLegend.
	 */
	@Override
	protected Node createComponent() {
		createWatermarkOfTile();
		watermarkAreaOfTile.setId("LoadUITileWatermarkArea");

		BorderPane legendToolbarArea = new BorderPane();
		// Inserted at index 0 so that children added later to the watermark pane, such as the
		// no-data label, draw above the chart.
		watermarkAreaOfTile.getChildren().add(0, legendToolbarArea);

		scrollArea = new ScrollPane();
		scrollArea.setId("LoadUIchartScroller");
		scrollArea.setFitToHeight(true);
		scrollArea.setFitToWidth(true);
		scrollArea.getStyleClass().addAll("chart-scroll");
		// No vertical scroll bar, because the chart height follows the viewport. Only horizontal
		// scrolling appears, once the runs need more width than the tile has.
		scrollArea.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
		DashboardGuiElements.configureHorizontalScrollAppearRules(scrollArea);
		legendToolbarArea.setCenter(scrollArea);

		externalLegendArea = new HBox();
		externalLegendArea.setId("LoadUIchartLegend");
		externalLegendArea.setAlignment(Pos.CENTER);
		externalLegendArea.setSpacing(8);
		externalLegendArea.setPadding(new Insets(-1, 0, 8, 0));
		legendToolbarArea.setBottom(externalLegendArea);

		BorderPane root = new BorderPane();
		root.setCenter(watermarkAreaOfTile);

		VBox allProjectsArea = new VBox();
		allProjectsArea.setId("LoadUITileProjectsComboHolder");
		allProjectsArea.getChildren().add(makeProjectCombo());
		allProjectsArea.setPadding(new Insets(8, 8, 7, 8));
		root.setTop(allProjectsArea);

		// The chart must exist before the two DashboardGuiElements calls, which take barChart as
		// an argument.
		scrollArea.setContent(createBarChart());
		DashboardGuiElements.configureAdjustableXAxisLabel(barChart, scrollArea);
		DashboardGuiElements.configureTileChartHeight(barChart, scrollArea);
		return root;
	}

	@Override
	public Optional<Node> getPeriodChooser() {
		return Optional.of(getPeriodMenu());
	}

	/**
	 * Renders the chart and legend to PNG, collects the plotted runs and opens a JasperReports
	 * viewer. If the chart image cannot be produced, both image paths are null and the legend is
	 * not rendered.
	 */
	@Override
	protected void generateReport() {
		Optional<File> chartFile = ChartBuilder.chartToPng(barChart, TileReportBase.MAX_CHART_WIDTH);
		String chartImagePath = chartFile.isPresent() ? chartFile.get().toURI().toString(): null;

		List<Region> regions = new ArrayList<>();
		regions.add(cbAvg);
		regions.add(cbDuration);
		regions.add(cbFailures);
		String legendImagePath = chartFile.isPresent() ? ChartBuilder.legendToPng(regions, getXAxisTextLabel(), "virtualLegend").toURI().toString() : null;

		// A failure to load the subreport is only logged, and the report is still built with a
		// null subreport.
		JasperReport subreport = null;
		try {
			subreport = LoadUITileReport.getLoadUITestResultsSubreport();
		} catch (JRException e) {
			log.error(e.getMessage());
		}

		List<String> tileSettings = LoadUITileReport.getLoadUITestResultsTileSettings(
				getDateFromPeriodMenu(getPeriodMenu(), currentStartDate),
				projectsComboBox.getSelectionModel().getSelectedItem().getName(),
				null,
				TileReportBase.getStatusFilter(Arrays.asList(cbAvg, cbDuration, cbFailures)));

		Map<String, Object> parameters = TileReportBase.createReportParameters(getName(), ModuleType.LOADUI_NG.toString(),
				LoadUITileReport.getReportIconUrl(), subreport, tileSettings, chartImagePath, legendImagePath);

		// Collects the runs behind the bars in chart order. The contains check keeps each run only
		// once.
		List<LoadUITestRun> testRuns = new ArrayList<>();
		barToObjectRelations.forEach(
				barToObjectRelation -> {
					if (!testRuns.contains(barToObjectRelation.loadUITestRun)) {
						testRuns.add(barToObjectRelation.loadUITestRun);
					}
				}
		);

		JRDataSource dataSource = LoadUITileReport.getLoadUITestResultsReportDataSource(testRuns);

		// The Jasper viewer is a Swing window, so it is built on the Swing event thread and not on
		// the JavaFX thread.
		SwingUtilities.invokeLater(() -> {
			try {
				JasperPrint jasperPrint = LoadUITileReport.getJasperPrint(parameters, dataSource);
				SoapUIProJasperViewer jasperViewer = new SoapUIProJasperViewer(jasperPrint, false);
				jasperViewer.setVisible(true);
				jasperViewer.setFitPageZoomRatio();
			} catch (JRException e) {
				log.error(e.getMessage());
			}
		});

  		// Records a report-generation action tagged with this tile's type.
  		Analytics.trackAction(ReadyApiActions.GENERATE_REPORT, "TileType", getTileType().toString());
	}

	/**
	 * Tick labels first carry the pseudo category. On first sight, the matching relation is stored
	 * as the label's userData so updateCategoryMark can find that label later. The text is then
	 * replaced with the test name, truncated to maxWidthOfTickLabel with a tooltip holding the
	 * full name when cut. Labels without the prefix, such as sample names, and runs with a null
	 * test name keep their text.
	 */
	private void checkAndReplaceMarksPseudoText(Text node) {
		if (node.getText().startsWith(PREFIX_PSEUDO_NAME)) {
			if (node.getUserData() == null) {
				// There is no break, but pseudo ids are unique within the list, so at most one
				// relation matches.
				barToObjectRelations.forEach(barToObjectRelation -> {
					if (barToObjectRelation.pseudoId.equals(node.getText())) {
						node.setUserData(barToObjectRelation);
					}
				});
			}

			if (node.getUserData() != null) {
				BarToObjectRelation barToObjectRelation = (BarToObjectRelation) node.getUserData();
				String tickLabel = barToObjectRelation.loadUITestRun.getTestName();
				if (tickLabel != null) {
					String truncatedLabel = JavaFXUtils.truncateToLayoutBoundsWidth(tickLabel, maxWidthOfTickLabel, node.getFont());
					if (!StringUtils.equals(truncatedLabel, tickLabel)) {
						Tooltip.install(node, new Tooltip(tickLabel));
						node.setText(truncatedLabel);
					} else {
						node.setText(tickLabel);
					}
				}
			}
		}
	}

	private Node createBarChart() {
		xAxis = new CategoryAxis();
		xAxis.setAnimated(false);
		// The category axis adds a Text node per tick label as categories appear. This listener
		// catches each new one and rewrites it.
		xAxis.getChildrenUnmodifiable().addListener(new ListChangeListener<Node>() {
			@Override
			public void onChanged(Change<? extends Node> c) {
				while (c.next()) {
					if (c.wasAdded()) {
						for (Node node : c.getAddedSubList()) {
							if (node instanceof Text) {
								checkAndReplaceMarksPseudoText((Text)node);
								//as far as we replace TickLabel.Text, JavaFX constantly sets visibility of this node to false, skip that action
								node.visibleProperty().addListener((observable -> node.setVisible(true)));
							}
						}

					}
				}
			}
		});

		xAxis.setTickLabelRotation(0.00001);
		xAxis.setLabel(messages.get("LoadUIRecentRunsTile.AxisX.Caption"));
		xAxis.getStyleClass().add("tile-axis-label");
		// When the category spacing changes, the gap is recomputed so each run's bar group keeps a
		// fixed width.
		xAxis.categorySpacingProperty().addListener((ChangeListener<Number>)(observable, oldValue, newValue) -> {
			makeFixedBarWidth();
		});
		// When the axis moves or resizes, the tick labels move with it, so every status dot is
		// repositioned.
		xAxis.boundsInParentProperty().addListener((observable, oldValue, newValue) -> {
			if (oldValue != newValue) {
				barToObjectRelations.forEach(this::updateCategoryMark);
			}
		});

		yAxis = new NumberAxis();
		yAxis.setMinorTickVisible(false);
		yAxis.setTickMarkVisible(false);
		yAxis.setBackground(null);
		yAxis.setLabel(messages.get("LoadUIRecentRunsTile.AxisY.Caption"));
		yAxis.getStyleClass().add("tile-axis-label");
		// Formats the y-axis tick labels through IntegerStringConverter.
		yAxis.setTickLabelFormatter(new IntegerStringConverter());

		// BarChartEx binds the end margin and minimum width to the number of runs.
		barChart = new BarChartEx(xAxis, yAxis);
		barChart.setId("LoadUIChart");
		barChart.setLegendVisible(false);
		createWatermarkOfChart(messages.get("LoadUIRecentRunsTile.Watermark.Text.RunTest"));
		watermarkAreaOfChart.setId("LoadUITileChartWatermakArea");
		barChart.getStyleClass().add("loadui");
		barChart.setVerticalZeroLineVisible(false);
		barChart.setVerticalGridLinesVisible(false);
		barChart.setPadding(new Insets(1, 0, 7, 0));
		// The chart goes under the chart watermark's other children, so the no-data label shows on
		// top of it.
		watermarkAreaOfChart.getChildren().add(0, barChart);
		watermarkAreaOfChart.setAlignment(Pos.TOP_CENTER);

		// With a tick label gap of 3 px, for example, test names are cut to 117 px.
		maxWidthOfTickLabel = 120.0 - xAxis.getTickLabelGap();

		return watermarkAreaOfChart;
	}

	@Override
	protected int getSpaceForOneDataElement() {
		return TEST_BARS_WIDTH;
	}

	/**
	 * Sample mode is switched on only for SAMPLE_DATA. NO_WATERMARK hides the no-data label and
	 * returns before the label is touched. The label text depends on whether the period is empty
	 * or today has no runs yet.
	 */
	private void showWatermark(WatermarkType wmType) {
		setSampleDataVisible(wmType == WatermarkType.SAMPLE_DATA);
		if (wmType == WatermarkType.NO_WATERMARK) {
			setNoDataWatermarkVisible(false);
			return;
		}

		if (wmType == WatermarkType.NO_DATA_IN_PERIOD) {
			getOrCreateNoDataLabel(messages.get("LoadUIRecentRunsTile.Watermark.Text.NoTestFound"));
		}

		if (wmType == WatermarkType.RUN_LOAD_TEST) {
			getOrCreateNoDataLabel(messages.get("LoadUIRecentRunsTile.Watermark.Text.RunTest"));
		}

		watermarkNoDataLabel.setId("LoadUIChartOverlayLabel");
		setNoDataWatermarkVisible(wmType == WatermarkType.NO_DATA_IN_PERIOD || wmType == WatermarkType.RUN_LOAD_TEST);
	}

	@Override
	protected XYChart getChart() {
		return barChart;
	}

	/**
	 * Can be called from handlers on any thread, because the work is posted to the JavaFX thread.
	 * It does nothing before createComponent has built the chart.
	 */
	private void reloadRecentLoadUIRuns() {
		Platform.runLater(() -> {
			if (barChart != null) {
				updateChart();
			}
		});
	}

	/**
	 * Sample data takes precedence. An empty chart shows the run-a-test prompt when the period is
	 * today and the no-tests-found text for any other period.
	 */
	private WatermarkType getWatermarkStatus() {
		if (needShowSampleData()) {
			return WatermarkType.SAMPLE_DATA;
		}
		if (barToObjectRelations.isEmpty()) {
			if (isTodayHistory()) {
				return WatermarkType.RUN_LOAD_TEST;
			} else {
				return WatermarkType.NO_DATA_IN_PERIOD;
			}
		}
		return WatermarkType.NO_WATERMARK;
	}

	/**
	 * The flag covers the combo rebuild so its onAction handler ignores it; the finally block
	 * resets the flag even if the rebuild throws. With updateSettings true, the resulting
	 * selection is saved to the settings.
	 */
	private void updateProjectFilter(boolean updateSettings) {
		isUpdatingProjectFilter = true;
		try {
			LoadUITileUtils.updateProjectFilter(projectsComboBox, loadUITestRunResultsRepository, currentStartDate, currentEndDate, true);
		} finally {
			isUpdatingProjectFilter = false;
		}

		if (updateSettings) {
			setSettingsProject(getSelectedProjectId());
		}
	}

	/**
	 * Refills loadUITestRuns with the runs for this project id and the current period.
	 */
	private void updateLoadUITestRuns(String projectId) {
		LoadUITileUtils.updateLoadUITestRuns(projectId, currentStartDate, currentEndDate, true, loadUITestRuns, loadUITestRunResultsRepository, getTileType().toString());
	}

	/**
	 * Falls back to ALL_PROJECTS when the combo has no selection.
	 */
	private String getSelectedProjectId() {
		ComboBoxItem projectItem = projectsComboBox.getSelectionModel().getSelectedItem();

		if (projectItem != null) {
			return projectItem.getId();
		}

		return LoadUITileUtils.ALL_PROJECTS;
	}

	/**
	 * A blank id returns without changes. An id with no matching combo item leaves the current
	 * selection in place.
	 */
	private void setSelectedProjectId(String projectId) {
		if (StringUtils.isBlank(projectId)) {
			return;
		}

		ComboBoxItem foundItem = null;
		for(ComboBoxItem comboBoxItem : projectsComboBox.getItems()) {
			if (comboBoxItem.getId().equals(projectId)) {
				foundItem = comboBoxItem;
				break;
			}
		}

		if (foundItem != null) {
			projectsComboBox.getSelectionModel().select(foundItem);
		}
	}

	/**
	 * Creates five entries with indices 1 to 5: average in 0..499, duration in 0..599 and failures
	 * in 0..29.
	 */
	private void generateRandomSampleData() {
		Random random = new Random();
		for (int i = 1; i < 6; i++) {
			String testName = String.format(DEFAULT_TEST_NAME, i);
			sampleDataAvg.put(testName, random.nextInt(500));
			sampleDataDuration.put(testName, random.nextInt(600));
			sampleDataFailures.put(testName, random.nextInt(30));
		}
	}

	/**
	 * The three maps are filled together and share the same keys, so iterating over the average
	 * map's keys also finds the duration and failures values.
	 */
	private void applySampleData() {
		if (sampleDataAvg.isEmpty()) {
			generateRandomSampleData();
		}
		for (String testName: sampleDataAvg.keySet()) {
			avgSeries.getData().add(new XYChart.Data<>(testName, sampleDataAvg.get(testName)));
			durationSeries.getData().add(new XYChart.Data<>(testName, sampleDataDuration.get(testName)));
			failuresSeries.getData().add(new XYChart.Data<>(testName, sampleDataFailures.get(testName)));

		}
	}

	@Override
	protected boolean hasNoData() {
		LoadUITileUtils.checkEmptyLoadUIHistory(loadUITestRunResultsRepository);
		return LoadUITileUtils.isEmptyWorkspace();
	}

	private synchronized void updateChart() {
		updateChart(null);
	}

	/**
	 * Clears the bars, refreshes the project combo for the period and saves its selection. A
	 * non-null projectId is then reselected, since the refresh may have changed the selection.
	 * After loading runs, it builds the bars or sample data, sets the watermark and wires hover
	 * and click handling for each bar.
	 */
	private synchronized void updateChart(@Nullable String projectId) {
		isUpdatingChart = true;
		try {
			barChart.setAnimated(false);

			removeDataFromChart();
			updateProjectFilter(true);
			if (projectId != null) {
				projectsComboBox.getItems().stream()
						.filter((comboBoxItem) -> comboBoxItem.getId().equals(projectId))
						.findAny()
						.ifPresent((item) -> projectsComboBox.getSelectionModel().select(item));
			}
			updateLoadUITestRuns(getSelectedProjectId());

			if (!needShowSampleData()) {
				if (barToObjectRelations.isEmpty()) {
					removeDataFromChart();
				}
				for (LoadUITestRun loadUITestRun : loadUITestRuns) {
					// The first run gets "%0", the second "%1", and so on, because the list was
					// cleared above.
					String pseudoTestNameId = PREFIX_PSEUDO_NAME + barToObjectRelations.size();
					// The values are boxed into Data items; the relation constructor reads them
					// back as Long and keeps them so hidden bars can be restored.
					BarToObjectRelation barToObjectRelation = new BarToObjectRelation(loadUITestRun,
							new XYChart.Data<>(pseudoTestNameId, loadUITestRun.getAverageTimeTakenValue()),
							new XYChart.Data<>(pseudoTestNameId, loadUITestRun.getDurationValue()),
							new XYChart.Data<>(pseudoTestNameId, loadUITestRun.getFailuresValue()),
							pseudoTestNameId);

					avgSeries.getData().add(barToObjectRelation.avgData);
					durationSeries.getData().add(barToObjectRelation.durationData);
					failuresSeries.getData().add(barToObjectRelation.failuresData);

					barToObjectRelations.add(barToObjectRelation);

					// Each check box is checked for null because it does not exist before the
					// first legend build; while it is null, bars keep their full values.
					if (cbAvg != null) {
						setBarVisible(SeriesType.AVG, cbAvg.isSelected());
					}
					if (cbDuration != null) {
						setBarVisible(SeriesType.DURATION, cbDuration.isSelected());
					}
					if (cbFailures != null) {
						setBarVisible(SeriesType.FAILURES, cbFailures.isSelected());
					}
				}
			} else {
				removeDataFromChart();
				applySampleData();
			}

			// The series are attached only once. Later updates change the same series in place.
			if (barChart.getData().isEmpty()) {
				barChart.setData(new ObservableListWrapper<>(chartSeries));
			}

			// Runs after the series are attached to the chart, so each data item already has its
			// bar node for tooltips, cursors and click handlers.
			showWatermark(getWatermarkStatus());
			barToObjectRelations.forEach((item) -> {
				item.initTooltip();
				item.avgData.getNode().setCursor(TileConstants.CURSOR_ON_CLICKABLE_CHART_ELEMENT);
				item.durationData.getNode().setCursor(TileConstants.CURSOR_ON_CLICKABLE_CHART_ELEMENT);
				item.failuresData.getNode().setCursor(TileConstants.CURSOR_ON_CLICKABLE_CHART_ELEMENT);

				item.avgData.getNode().setOnMouseClicked(event -> {
					if (isMainClickAction(event)) {
						LoadUITestRun loadUITestRun = item.loadUITestRun;
						// The clicked series' check box text is reported as the node type. The
						// overlay is then opened for the run behind the bar.
						sendAnalytics(loadUITestRun, cbAvg.getText());
						showContentInOverlay(item.loadUITestRun);
					}
				});
				item.durationData.getNode().setOnMouseClicked(event -> {
					if (isMainClickAction(event)) {
						LoadUITestRun loadUITestRun = item.loadUITestRun;
						sendAnalytics(loadUITestRun, cbDuration.getText());
						showContentInOverlay(item.loadUITestRun);
					}
				});
				item.failuresData.getNode().setOnMouseClicked(event -> {
					if (isMainClickAction(event)) {
						LoadUITestRun loadUITestRun = item.loadUITestRun;
						sendAnalytics(loadUITestRun, cbFailures.getText());
						showContentInOverlay(item.loadUITestRun);
					}
				});
			});
			// Builds the legend check boxes only on the first chart update.
			updateCustomLegend();
		} finally {
			isUpdatingChart = false;
		}
	}

	/**
	 * Reports which bar type was clicked, with the run's project and test ids.
	 */
	private void sendAnalytics(LoadUITestRun loadUITest, String nodeType) {
		Analytics.trackAction(ReadyApiActions.CLICK_TILE_NODE,
				"TileType", getTileType().toString(),
				"ClickedNodeType", nodeType,
				"Project", loadUITest.getProjectId(),
				"LoadTest", loadUITest.getTestId());
	}

	/**
	 * The new gap is catSpace minus min(50, catSpace - 1), so each bar group takes at most 50 px.
	 * With 130 px spacing the gap is 80; with 30 px spacing, min(50, 29) gives a gap of 1. A
	 * spacing of exactly 1.0 while runs exist means no real layout has happened yet, so the call
	 * retries on a later pulse.
	 */
	private void makeFixedBarWidth() {
		barChart.setBarGap(1);
		double catSpace = xAxis.getCategorySpacing();
		if (catSpace == 1.0 && !barToObjectRelations.isEmpty()) {
			// this is a workaround for resolving initial layout problems, when getCategorySpacing() returns 1 only before real layout.
			Platform.runLater(this::makeFixedBarWidth);
			return;
		}
		double maxCategoryWidth = 50;
		double minCategoryGap = 1;
		double newGap = catSpace - Math.min(maxCategoryWidth, catSpace - minCategoryGap);
		barChart.setCategoryGap(newGap);
	}

	/**
	 * A hidden series gets a y value of 0 instead of being removed, so categories, labels and dots
	 * stay in place. The real value is restored from the relation's stored long. The new state is
	 * then saved to the settings.
	 */
	private void setBarVisible(SeriesType seriesType, boolean visible) {
		barToObjectRelations.forEach(barToObjectRelation -> {
			switch (seriesType) {
				case AVG:
					barToObjectRelation.avgData.setYValue(visible ? barToObjectRelation.avgValue : 0L);
					break;
				case DURATION:
					barToObjectRelation.durationData.setYValue(visible ? barToObjectRelation.durationValue : 0L);
					break;
				case FAILURES:
					barToObjectRelation.failuresData.setYValue(visible ? barToObjectRelation.failuresValue : 0L);
					break;
				default:
					log.error(messages.get("LoadUIRecentRunsTile.InvalidBar"));
			}
		});
		setSettingsFilter(seriesType, visible);
	}

	/**
	 * Returns early once the legend holds children, so the check boxes are created once per tile
	 * instance. Filter flags that are missing from the settings are saved as true before the boxes
	 * read them.
	 */
	private void updateCustomLegend() {
		LoadResultFilterConfig filterConfig = getFilterConfig();

		if (externalLegendArea.getChildren().size() != 0) {
			return;
		}

		boolean defaultValue = true;
		if (!filterConfig.isSetAvg()) {
			filterConfig.setAvg(defaultValue);
		}
		if (!filterConfig.isSetDuration()) {
			filterConfig.setDuration(defaultValue);
		}
		if (!filterConfig.isSetFailures()) {
			filterConfig.setFailures(defaultValue);
		}

		externalLegendArea.getChildren().clear();

		cbAvg = DashboardGuiElements.createSVGImageCheckBox(LEGEND_AVG_RESPONSE_TIME);
		cbAvg.setSelected(filterConfig.getAvg());
		cbAvg.setStyle("-fx-text-fill: #28a0c2");
		cbAvg.getStyleClass().addAll("text-12px", "clickable-object");
		cbAvg.setOnAction(event -> {
			setBarVisible(SeriesType.AVG, cbAvg.isSelected());
			trackFilterAction();
		});
		externalLegendArea.getChildren().add(cbAvg);

		cbDuration = DashboardGuiElements.createSVGImageCheckBox(LEGEND_DURATION);
		cbDuration.setSelected(filterConfig.getDuration());
		cbDuration.setStyle("-fx-text-fill: #E28700");
		cbDuration.getStyleClass().addAll("text-12px", "clickable-object");
		cbDuration.setOnAction(event -> {
			setBarVisible(SeriesType.DURATION, cbDuration.isSelected());
			trackFilterAction();
		});
		externalLegendArea.getChildren().add(cbDuration);

		cbFailures = DashboardGuiElements.createSVGImageCheckBox(LEGEND_FAILURES);
		cbFailures.setSelected(filterConfig.getFailures());
		cbFailures.setStyle("-fx-text-fill: #D50F25");
		cbFailures.getStyleClass().addAll("text-12px", "clickable-object");
		cbFailures.setOnAction(event -> {
			setBarVisible(SeriesType.FAILURES, cbFailures.isSelected());
			trackFilterAction();
		});
		externalLegendArea.getChildren().add(cbFailures);
	}

	/**
	 * Finds the tick label whose userData is this relation. On first use it creates the dot in the
	 * axis's parent pane. The dot sits left of the label: xOffset = 3*2 + 2 = 8 px, and with a 12
	 * px font yOffset = 6 - 2 = 4 px. The point is mapped from label to axis to plot coordinates.
	 * Layout values are written only when they differ, and the dot follows the label's visibility.
	 */
	private void updateCategoryMark(BarToObjectRelation item) {
		xAxis.getChildrenUnmodifiable().forEach(node -> {
			if (node.getUserData() == item && node instanceof Text) {

				if (item.mark == null) {
					item.mark = new Circle(MARK_RADIUS);
					((Pane)xAxis.getParent()).getChildren().add(item.mark);
				}

				if (item.loadUITestRun.getFailuresValue() == 0) {
					item.mark.setFill(DOT_RESULT_GREEN);
				} else {
					item.mark.setFill(DOT_RESULT_RED);
				}

				double xOffset = MARK_RADIUS * 2 + MARGIN_OF_LAMP;
				double yOffset = ((Text) node).getFont().getSize() / 2 - MARGIN_OF_LAMP;
				double xBase = ((Text)node).getX() - xOffset;
				double yBase = ((Text)node).getY() - yOffset;
				Point2D pointOnAxis = node.localToParent(xBase, yBase);
				Point2D pointOnPlotArea = xAxis.localToParent(pointOnAxis);
				if (item.mark.getLayoutX() != pointOnPlotArea.getX()) {
					item.mark.setLayoutX(pointOnPlotArea.getX());
				}
				if (item.mark.getLayoutY() != pointOnPlotArea.getY()) {
					item.mark.setLayoutY(pointOnPlotArea.getY());
				}
				item.mark.setVisible(node.isVisible());
			}
		});
	}

	/**
	 * The parent pane is read now, and the node is removed later on the JavaFX thread.
	 */
	private void removeCategoryMark(BarToObjectRelation barToObjectRelation) {
		if (barToObjectRelation.mark != null) {
			Pane parent = (Pane) barToObjectRelation.mark.getParent();
			Platform.runLater(() -> {
				parent.getChildren().remove(barToObjectRelation.mark);
			});
		}
	}

	/**
	 * Clears all three series and removes every status dot. The relation list is emptied, so the
	 * next pseudo ids start again at "%0".
	 */
	private void removeDataFromChart() {
		avgSeries.getData().clear();
		durationSeries.getData().clear();
		failuresSeries.getData().clear();

		barToObjectRelations.forEach(this::removeCategoryMark);
		barToObjectRelations.clear();
	}

	/**
	 * True only when both bounds equal today's midnight exactly. The last-week and last-month
	 * ranges end at new Date(), so they never match.
	 */
	@Override
	protected boolean isTodayHistory() {
		if (currentStartDate.equals(getToday()) && currentEndDate.equals(getToday())) {
			return true;
		}
		return false;
	}

	/**
	 * The overlay receives the current period, the three series check box states and the period
	 * menu text. It is then shown on the dashboard.
	 */
	private void showContentInOverlay(final LoadUITestRun loadUITestRun) {
		overlay = new LoadUIHistoryTileOverlay(loadUITestRun.getProjectId(), loadUITestRun.getTestId(), loadUITestRunResultsRepository);
		overlay.setOverlayParams(currentStartDate, currentEndDate,
				cbAvg.isSelected(), cbDuration.isSelected(), cbFailures.isSelected(), getPeriodMenu().getText());
		overlay.show(dashboard);
	}

	/**
	 * Starts with one ALL_PROJECTS item, which is selected. User selections schedule a chart
	 * update, but changes made while updating are ignored via the two flags.
	 */
	private ComboBox makeProjectCombo() {
		projectsComboBox = DashboardGuiElements.createSVGImageComboBox();
		projectsComboBox.getStyleClass().addAll("test-suite-stat-combo");
		projectsComboBox.getItems().add(new ComboBoxItem(LoadUITileUtils.ALL_PROJECTS, LoadUITileUtils.ALL_PROJECTS));
		projectsComboBox.getSelectionModel().select(0);
		projectsComboBox.setOnAction(event -> {
			if (isUpdatingChart || isUpdatingProjectFilter) {
				return;
			}
			ComboBox box = (ComboBox) event.getSource();
			if (box.getSelectionModel().getSelectedItem() != null) {
				Platform.runLater(this::updateChart);
			}
		});

		DashboardGuiElements.addOnlyOnLeftClickEventFilter(projectsComboBox);
		addCellFactory(projectsComboBox);
		return projectsComboBox;
	}

	/**
	 * Shows "start - end" in both the menu and its custom item, defers the chart rebuild and saves
	 * the mode with the explicit dates.
	 */
	@Override
	public void setCustomMenuItem(Date start, Date end) {
		SimpleDateFormat formatter = getFilterDateFormat();

		currentStartDate = start;
		currentEndDate = end;
		getPeriodMenu().setText(formatter.format(currentStartDate) + " - " + formatter.format(end));
		getPeriodMenu().getCustomItem().setText(formatter.format(currentStartDate) + " - " + formatter.format(end));
		Platform.runLater(this::updateChart);
		setSettingsMode(currentStartDate, currentEndDate);
	}

	/**
	 * The range ends at the current time, not at midnight, so isTodayHistory is false for it.
	 */
	@Override
	public void setLastMonthMenuItem() {
		currentStartDate = DateUtil.getDateMonthAgo();
		currentEndDate = new Date();
		getPeriodMenu().setText(PeriodMenu.LAST_MONTH);
		getPeriodMenu().getCustomItem().setText(PeriodMenu.CUSTOM);
		Platform.runLater(this::updateChart);
		setSettingsMode();
	}

	@Override
	public void setLastWeekMenuItem() {
		currentStartDate = DateUtil.getDateWeekAgo();
		currentEndDate = new Date();
		getPeriodMenu().setText(PeriodMenu.LAST_WEEK);
		getPeriodMenu().getCustomItem().setText(PeriodMenu.CUSTOM);
		Platform.runLater(this::updateChart);
		setSettingsMode();
	}

	/**
	 * Passes true so the chart is rebuilt for today's range.
	 */
	@Override
	public void setTodayMenuItem() {
		getTodayHistory(true);
		getPeriodMenu().setText(PeriodMenu.TODAY);
		getPeriodMenu().getCustomItem().setText(PeriodMenu.CUSTOM);
		setSettingsMode();
	}

	@Override
	public void setYesterdayMenuItem() {
		getYesterdayHistory();
		getPeriodMenu().setText(PeriodMenu.YESTERDAY);
		getPeriodMenu().getCustomItem().setText(PeriodMenu.CUSTOM);
		setSettingsMode();
	}

	/**
	 * Both bounds are set to today's midnight, which is the case isTodayHistory checks for.
	 */
	private void getTodayHistory(boolean rebuildChart) {
		currentStartDate = getToday();
		currentEndDate = currentStartDate;
		if (rebuildChart) {
			Platform.runLater(this::updateChart);
		}
	}

	private void getYesterdayHistory() {
		currentStartDate = getYesterday();
		currentEndDate = currentStartDate;
		Platform.runLater(this::updateChart);
	}

	/**
	 * Creates and attaches an empty settings object on first use. Later calls return the attached
	 * object, and the casts in this class assume it is a LoadHistoryTileSettingsConfig.
	 */
	@Override
	public XmlObject getSettingsConfig() {
		DashboardTileConfig config = getConfig();
		XmlObject settings = config.getSettings();
		if (settings == null) {
			settings = LoadHistoryTileSettingsConfig.Factory.newInstance();
			config.setSettings(settings);
		}
		return settings;
	}

	/**
	 * Creates the mode element lazily, the same way getSettingsConfig creates the settings.
	 */
	@Override
	protected DashboardDateFilterConfig getModeConfig() {
		DashboardDateFilterConfig modeConfig = ((LoadHistoryTileSettingsConfig)getSettingsConfig()).getMode();
		if (modeConfig == null) {
			modeConfig = DashboardDateFilterConfig.Factory.newInstance();
			((LoadHistoryTileSettingsConfig)getSettingsConfig()).setMode(modeConfig);
		}
		return modeConfig;
	}

	/**
	 * Creates the filter element lazily. updateCustomLegend then fills in any missing flags.
	 */
	private LoadResultFilterConfig getFilterConfig() {
		LoadResultFilterConfig filterConfig = ((LoadHistoryTileSettingsConfig)getSettingsConfig()).getFilter();
		if (filterConfig == null) {
			filterConfig = LoadResultFilterConfig.Factory.newInstance();
			((LoadHistoryTileSettingsConfig)getSettingsConfig()).setFilter(filterConfig);
		}
		return filterConfig;
	}

	/**
	 * Saves the one flag that matches the series type, then pushes the tile config through
	 * updateTileConfig.
	 */
	private void setSettingsFilter(SeriesType type, boolean value) {
		LoadResultFilterConfig filterConfig = getFilterConfig();
		if (type.equals(SeriesType.AVG)) {
			filterConfig.setAvg(value);
		}
		if (type.equals(SeriesType.DURATION)) {
			filterConfig.setDuration(value);
		}
		if (type.equals(SeriesType.FAILURES)) {
			filterConfig.setFailures(value);
		}
		updateTileConfig();
	}

	/**
	 * Stores the project id in this tile's settings as well as passing it to the base
	 * implementation.
	 */
	@Override
	protected void setSettingsProject(String projectId) {
		((LoadHistoryTileSettingsConfig)getSettingsConfig()).setProject(projectId);
		super.setSettingsProject(projectId);
	}

	/**
	 * Applies the saved period first, then rebuilds the project combo for that period without
	 * saving. Only after that is the saved project restored, because it must exist in the rebuilt
	 * combo. An open overlay is refreshed too.
	 */
	@Override
	public void updateDataFromConfig() {
		updateDataFromModeConfig();
		updateProjectFilter(false);
		updateDataFromProjectConfig();
		if (overlay != null) {
			overlay.updateDataFromConfig();
		}
	}

	/**
	 * An unset or blank project is saved as ALL_PROJECTS. Otherwise the project is selected and
	 * the chart is rebuilt with its id, so updateChart reselects it after its own filter refresh.
	 */
	private void updateDataFromProjectConfig() {
		LoadHistoryTileSettingsConfig settingsConfig = (LoadHistoryTileSettingsConfig) getSettingsConfig();
		final String projectId = settingsConfig.isSetProject() ?
				settingsConfig.getProject() :
				null;

		setSelectedProjectId(projectId);

		if (StringUtils.isNotBlank(projectId)) {
			Platform.runLater(() -> {
				if (barChart != null) {
					updateChart(projectId);
				}
			});
		} else {
			setSettingsProject(LoadUITileUtils.ALL_PROJECTS);
		}
	}

	@Override
	public void trackFilterAction() {
		// Reports the period text, the selected project and the series filter state built from the
		// three check boxes.
		Analytics.trackAction(ReadyApiActions.CHANGE_TILE_FILTER,
				"TileType", getTileType().toString(), "Period", getPeriodMenu().getText(),
				"Project", getSelectedProjectId(), "Filter", TileReportBase.getStatusFilter(Arrays.asList(cbAvg, cbDuration, cbFailures)));
	}

	@Override
	protected void createProject() {
		performQuickStartAction(new QuickCreateLoadTestAction());
	}

	@Override
	protected ModuleType getModuleType() {
		return ModuleType.LOADUI_NG;
	}

	/**
	 * Returns the first workspace project that has at least one load test, or null when no project
	 * has one.
	 */
	@Override
	protected Project getProjectWithTest() {
		List<? extends Project> projects = ApplicationEnvironment.getWorkspace().getProjectList();
		Optional<? extends Project> project = projects.stream()
				.filter(projectItem -> projectItem.getLoadUITestCount() > 0)
				.findFirst();
		return project.isPresent() ? project.get() : null;
	}

	@Override
	protected String getRunTestText() {
		return messages.get("LoadUIHistoryTile.Load.RunTest");
	}

	@Override
	protected String getCreateTestText() {
		return messages.get("LoadUIHistoryTile.Load.CreateTest");
	}

	@Override
	protected Optional<DashboardTileBase.TileDescription> getAboutDescription() {
		return Optional.of(new DashboardTileBase.TileDescription(ABOUT_TILE, HELP_URL));
	}

	@Override
	protected Axis getYAxis() {
		return yAxis;
	}

	/**
	 * Binds layout to the number of runs so each run gets TEST_BARS_WIDTH pixels. When runs fit,
	 * the end margin pads the axis; when they do not, the minimum width grows and the scroll pane
	 * scrolls.
	 */
	private class BarChartEx extends BarChart<String, Number> {
		private double defaultEndMargin;

		public BarChartEx(@NamedArg("xAxis") Axis<String> xAxis, @NamedArg("yAxis") Axis<Number> yAxis) {
			super(xAxis, yAxis);
			initialize();
		}

		public BarChartEx(@NamedArg("xAxis") Axis<String> xAxis, @NamedArg("yAxis") Axis<Number> yAxis,
						  @NamedArg("data") ObservableList<Series<String, Number>> data) {
			super(xAxis, yAxis, data);
			initialize();
		}

		public BarChartEx(@NamedArg("xAxis") Axis<String> xAxis, @NamedArg("yAxis") Axis<Number> yAxis,
						  @NamedArg("data") ObservableList<Series<String, Number>> data,
						  @NamedArg("categoryGap") double categoryGap) {
			super(xAxis, yAxis, data, categoryGap);
			initialize();
		}

		private void initialize() {
			CategoryAxis xAxis = (CategoryAxis)getXAxis();

			defaultEndMargin = xAxis.getEndMargin();
			// Recomputed whenever the average series list changes, which happens once per added or
			// cleared run. Each recomputation also posts a layout request.
			DoubleBinding countOfRuns = Bindings.createDoubleBinding(() -> {
				Platform.runLater(this::requestLayout);
				return (double) avgSeries.getData().size();
			}, avgSeries.getData());

			// End margin = axis width - runs * 130, never below the default. For example, a 700 px
			// axis with 3 runs gives 310 px, which keeps the groups packed at the left; 10 runs
			// fall back to the default.
			DoubleBinding margin = xAxis.widthProperty().subtract(countOfRuns.multiply(getSpaceForOneDataElement()));
			xAxis.endMarginProperty().bind(Bindings.max(margin, defaultEndMargin));

			// Minimum width = y-axis width + start margin + default end margin + runs * 130; with
			// 4 runs the runs alone add 520 px. In sample mode the minimum is 0, so the sample
			// chart fits the viewport.
			DoubleBinding minWidth = yAxis.widthProperty().
					add(xAxis.startMarginProperty()).add(defaultEndMargin).
					add(countOfRuns.multiply(getSpaceForOneDataElement()));

			minWidthProperty().bind(Bindings.createDoubleBinding(() -> {
				if (needShowSampleData()) {
					return 0.0;
				}
				return minWidth.get();
			}, minWidth, countOfRuns));
		}

		@Override
		protected void layoutPlotChildren() {
			// After JavaFX lays out the bars, the grid lines at fractional y values are removed.
			super.layoutPlotChildren();
			ChartBuilder.removeHorizontalLinesForFractionalValues(getYAxis());
		}
	}

	/**
	 * Chosen by getWatermarkStatus and applied by showWatermark.
	 */
	private enum WatermarkType {
		NO_WATERMARK,
		SAMPLE_DATA,
		NO_DATA_IN_PERIOD,
		RUN_LOAD_TEST
	}

	/**
	 * Selects which bar of each run setBarVisible and setSettingsFilter act on.
	 */
	private enum SeriesType {
		AVG,
		DURATION,
		FAILURES
	}

	/**
	 * Links one run to its three bar data items, its status dot and its pseudo category. The long
	 * fields keep the real values, because a hidden series has its Data y values overwritten with
	 * 0.
	 */
	private class BarToObjectRelation {
		long avgValue;
		long durationValue;
		long failuresValue;

		XYChart.Data<String, Number> avgData;
		XYChart.Data<String, Number> durationData;
		XYChart.Data<String, Number> failuresData;
		LoadUITestRun loadUITestRun;
		Circle mark;
		String pseudoId;

		BarToObjectRelation(LoadUITestRun loadUITestRun, XYChart.Data<String, Number> avgData,
							XYChart.Data<String, Number> durationData, XYChart.Data<String, Number> failuresData,
							String pseudoId) {
			this.loadUITestRun = loadUITestRun;
			this.avgData = avgData;
			// The casts require Long y values, which updateChart supplies from the run's value
			// getters.
			this.avgValue = (Long)avgData.getYValue();
			this.durationData = durationData;
			this.durationValue = (Long)durationData.getYValue();
			this.failuresData = failuresData;
			this.failuresValue = (Long)failuresData.getYValue();
			this.pseudoId = pseudoId;
		}

		/**
		 * Creates one popover per bar, each showing that bar's metric, and attaches hover handling
		 * to the bar nodes. The nodes exist only once the series are in the chart, so this runs
		 * from updateChart after setData.
		 */
		void initTooltip() {
			PopOver avgDataTooltip = DashboardChartTooltipHelper.prepareTooltip(makeTooltipContent(
					loadUITestRun.getTestName(), loadUITestRun, LEGEND_AVG_RESPONSE_TIME), "loadui-popover-bar",
					"loadui/loadui_tooltip_dark.css");
			PopOver durationTooltip = DashboardChartTooltipHelper.prepareTooltip(makeTooltipContent(
					loadUITestRun.getTestName(), loadUITestRun, LEGEND_DURATION), "loadui-popover-bar",
					"loadui/loadui_tooltip_dark.css");
			PopOver failuresTooltip = DashboardChartTooltipHelper.prepareTooltip(makeTooltipContent(
					loadUITestRun.getTestName(), loadUITestRun, LEGEND_FAILURES), "loadui-popover-bar",
					"loadui/loadui_tooltip_dark.css");

			DashboardChartTooltipHelper.setupHover(avgData.getNode(), avgDataTooltip);
			DashboardChartTooltipHelper.setupHover(durationData.getNode(), durationTooltip);
			DashboardChartTooltipHelper.setupHover(failuresData.getNode(), failuresTooltip);
		}
	}
}
