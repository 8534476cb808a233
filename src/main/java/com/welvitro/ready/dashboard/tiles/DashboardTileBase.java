/*
 * Abstract base for dashboard tiles. It holds each tile's identity (names, description and an XML
 * config whose tile id is a random UUID) and converts between the date-filter mode config and
 * subclass menu hooks in both directions. It lazily builds the tile's JavaFX parts: the component,
 * the no-data and sample-data watermarks, and a left toolbar with license and test buttons.
 * Subclasses supply data through hook methods such as getModeConfig, getChart, getYAxis, hasNoData
 * and createComponent. Config changes reach the single registered listener through
 * updateTileConfig. Swing actions are queued with SwingUtilities.invokeLater and JavaFX updates
 * with Platform.runLater.
 */
package com.welvitro.ready.dashboard.tiles;

import com.eviware.loadui.util.BeanInjector;
import com.eviware.soapui.config.DashboardDateFilterConfig;
import com.eviware.soapui.config.DashboardTileConfig;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.settings.UISettings;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.icons.ImageLoaderSingleton;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.Registries;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.dashboard.DashboardGui;
import com.welvitro.ready.dashboard.DashboardTile;
import com.welvitro.ready.dashboard.DashboardTileListener;
import com.welvitro.ready.dashboard.TemplateTile;
import com.welvitro.ready.dashboard.tiles.components.ComboBoxItem;
import com.welvitro.ready.dashboard.tiles.components.PeriodMenu;
import com.welvitro.ready.dashboard.tiles.components.SampleDataDialog;
import com.welvitro.ready.dashboard.tiles.components.TileInfoPopOver;
import com.welvitro.ready.license.LicenseStateManager;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.module.ModuleLicenseType;
import com.welvitro.ready.license.slm.LicenseManagerService;
import com.welvitro.ready.license.ui.action.LicenseManagerAction;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.ui.actions.file.AbstractQuickStartAction;
import com.welvitro.ready.ui.style.ReadyApiUiConstants;
import com.welvitro.ready.util.ReadyTools;

import jakarta.validation.constraints.NotNull;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.chart.Axis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.BlendMode;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.apache.xmlbeans.XmlObject;

public abstract class DashboardTileBase implements DashboardTile {

    /**
     * Resource bundle for this class; the sample-data title, button texts and report option below
     * all come from its "DashboardTileBase.*" keys.
     */
    private static final MessageSupport messages = MessageSupport.getMessages( DashboardTileBase.class );

    protected static final String LICENSE_MANAGER_ACTION_ID = "LicenseManagerAction";

    /**
     * One image instance shared by every tile and returned by getImage unless a subclass overrides
     * it.
     */
    private static final ImageIcon TILE_IMAGE = ImageLoaderSingleton.INSTANCE.load( "/default_tile_image.png" );
    protected static final String SAMPLE_DATA_TEXT = messages.get( "DashboardTileBase.SampleData.Text" );
    /**
     * Resolved once when the class loads; getLicenseManagerService asks it for the service of a
     * given module.
     */
    private static final LicenseStateManager LICENSE_STATE_MANAGER = BeanInjector.getBean( LicenseStateManager.class );

    /**
     * Cached result of createComponent, filled on the first getComponent call that yields a
     * non-null node.
     */
    protected Node component;
    private TileInfoPopOver aboutTooltip;
    protected StackPane watermarkAreaOfTile;
    protected StackPane watermarkAreaOfChart;
    /**
     * Built by createConfig only when a tile type was given; setConfig can replace it, and getId
     * and getSettingsConfig read from it.
     */
    private DashboardTileConfig config;
    private TemplateTile.DynamicTileType tileType;
    /**
     * Holds only one listener, so addDashboardTileListener replaces any listener set before.
     */
    private DashboardTileListener dashboardTileListener;
    private String name;
    private String defaultName;
    private String description;
    private Region watermarkBackground;
    protected Label watermarkNoDataLabel;
    private Button sampleDataButton;
    /**
     * Despite its name this is a Button; clicking it runs runOrCreateTestAction.
     */
    private Button sampleDataLabel;
    private HBox leftToolBar;
    private PeriodMenu periodMenu;

    /**
     * Set in onLoad; stays null until the dashboard loads the tile.
     */
    protected DashboardGui dashboard;
    /**
     * When null, getLicenceType reports PRO and getLicensedModule returns null.
     */
    protected LicenseManagerService licenseManagerService;
    protected final FilterObject filterObject = new FilterObject();

    protected static final String GENERATE_REPORT = messages.get("DashboardTileBase.Option.GenerateReport");

    /**
     * Runs the action later on the Swing event thread, passing a null ActionEvent.
     */
    protected static void performQuickStartAction( AbstractQuickStartAction action ) {
        SwingUtilities.invokeLater( () -> action.actionPerformed( null ) );
    }

    /**
     * Uses the default name as the current name as well.
     */
    public DashboardTileBase(TemplateTile.DynamicTileType dynamicTileType, String defaultName, String description) {
        this( dynamicTileType, defaultName, defaultName, description );
    }

    /**
     * createConfig runs last because it reads tileType, which must be assigned first.
     */
    public DashboardTileBase(TemplateTile.DynamicTileType dynamicTileType, String defaultName, String name, String description) {
        this.tileType = dynamicTileType;
        this.defaultName = defaultName;
        this.name = name;
        this.description = description;
        createConfig();
    }

    /**
     * A tile type name is stored as the enum constant's name() so it can be persisted as text;
     * with a null type the config stays null until setConfig supplies one.
     */
    private void createConfig() {
        if( tileType == null ) {
            return;
        }
        if( config == null ) {
            config = DashboardTileConfig.Factory.newInstance();
            config.setTileId(UUID.randomUUID().toString());
            config.setTileType( tileType.name() );
        }
    }

    protected LicenseManagerService getLicenseManagerService( LicensedModule module ) {
        return LICENSE_STATE_MANAGER.getForModule( module );
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDefaultName() {
        return defaultName;
    }

    @Override
    public String getName() {
        // A null, empty or whitespace-only name falls back to the default, e.g. after setName("
        // ") this returns getDefaultName().
        return StringUtils.isNotBlank( name ) ? name : defaultName;
    }

    @Override
    public String getId() {
        return config.getTileId();
    }

    @Override
    public ImageIcon getImage() {
        return TILE_IMAGE;
    }

    @Override
    public void setConfig(DashboardTileConfig config) {
        this.config = config;
    }

    public DashboardTileConfig getConfig() {
        return config;
    }

    public void addDashboardTileListener( DashboardTileListener listener ) {
        this.dashboardTileListener = listener;
    }

    public DashboardTileListener getDashboardTileListener() {
        return dashboardTileListener;
    }

    /**
     * Orders Longs ascending by value. As a non-static inner class, each instance needs an
     * enclosing tile.
     */
    public class LongComparator implements Comparator<Long> {

        @Override
        public int compare(Long o1, Long o2) {
            return Long.compare( o1, o2 );
        }
    }

    /**
     * Creates the Custom element and attaches it on first use, so later calls return the same
     * element. This relies on a subclass's getModeConfig returning a non-null config.
     */
    protected DashboardDateFilterConfig.Custom getCustomConfig() {
        DashboardDateFilterConfig.Custom customConfig = getModeConfig().getCustom();
        if( customConfig == null ) {
            customConfig = DashboardDateFilterConfig.Custom.Factory.newInstance();
            getModeConfig().setCustom( customConfig );
        }

        return customConfig;
    }

    /**
     * Hook for the tile's date-filter element; the base returns null, which makes setSettingsMode
     * do nothing.
     */
    protected DashboardDateFilterConfig getModeConfig() {
        return null;
    }

    public XmlObject getSettingsConfig() {
        return config.getSettings();
    }

    protected void setSettingsMode() {
        setSettingsMode( null, null );
    }

    /**
     * In the base this is always true, so setSettingsMode without dates picks "today" and never
     * reaches the later branches unless a subclass overrides it.
     */
    protected boolean isTodayHistory() {
        return true;
    }

    protected boolean isLastMonthHistory() {
        // The chooser is cast to PeriodMenu, so a subclass that supplies a period chooser must
        // supply a PeriodMenu; its visible text is compared to the menu's constant.
        if( getPeriodChooser().isPresent() ) {
            PeriodMenu periodMenu = (PeriodMenu)getPeriodChooser().get();
            return periodMenu.getText().equals(PeriodMenu.LAST_MONTH);
        }

        return false;
    }

    protected boolean isLastWeekHistory() {
        if( getPeriodChooser().isPresent() ) {
            PeriodMenu periodMenu = (PeriodMenu)getPeriodChooser().get();
            return periodMenu.getText().equals(PeriodMenu.LAST_WEEK);
        }

        return false;
    }

    /**
     * Returns true only when the SET_RANGE_TO_LAST_WEEK setting is true (it defaults to false) and
     * none of lastMonth, lastWeek, yesterday or custom is set. For example, with the setting on
     * and only "today" stored, the tile is switched to last week.
     */
    protected boolean shouldSetRangeToLastWeek() {
        boolean isFirstRun = ApplicationEnvironment.getSettings().getBoolean( UISettings.SET_RANGE_TO_LAST_WEEK, false );
        DashboardDateFilterConfig config = getModeConfig();
        if( isFirstRun ) {
            if( !config.isSetLastMonth() && !config.isSetLastWeek() && !config.isSetYesterday() && !config.isSetCustom() ) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Persists the selected period. The order of checks is: custom when both dates are given, then
     * today, last month, last week, and yesterday as the fallback. After that, the listener is
     * told to save the config.
     */
    protected void setSettingsMode( Date startDate, Date endDate ) {
        DashboardDateFilterConfig modeConfig = getModeConfig();
        if( modeConfig == null ) {
            return;
        }
        org.w3c.dom.Node modeNode = modeConfig.getDomNode();
        // Clears every child of the mode element first, so the choice written below is the only
        // one left and no earlier choice remains beside it.
        while ( modeNode.hasChildNodes()) {
            modeNode.removeChild( modeNode.getFirstChild() );
        }

        // Both dates are needed; if only one is given, the code falls through to the period
        // checks.
        if( startDate != null && endDate != null) {
                Calendar start = Calendar.getInstance();
                start.setTime( startDate );
                // Because the old children were just removed, this fetches or attaches a Custom
                // element again before the start and end are written.
                DashboardDateFilterConfig.Custom customConfig = getCustomConfig();
                customConfig.setStart( start );
                Calendar end = Calendar.getInstance();
                end.setTime( endDate );
                customConfig.setEnd( end );
                modeConfig.setCustom( customConfig );
        }
        else if( isTodayHistory() ) {
            modeConfig.setToday( true );
        }
        else if( isLastMonthHistory() ) {
            modeConfig.setLastMonth( true );
        }
        else if( isLastWeekHistory() ) {
            modeConfig.setLastWeek( true );
        }else {
            modeConfig.setYesterday( true );
        }

        updateTileConfig();
    }

    @Override
    public TemplateTile.DynamicTileType getTileType() {
        return tileType;
    }

    /**
     * The project id is not stored here; the call only notifies the listener so the current config
     * is saved.
     */
    protected void setSettingsProject(String projectId) {
        updateTileConfig();
    }

    @Override
    public String toString() {
        return getDefaultName();
    }

    /**
     * Empty hook; updateOnLicenceChange calls it after refreshing the toolbar so subclasses can
     * reload their data.
     */
    @Override
    public void updateDataFromConfig(){

    }

    /**
     * The empty set*MenuItem hooks are what updateDataFromModeConfig calls to show the stored
     * period in a subclass's menu.
     */
    public void setTodayMenuItem(){

    }

    public void setYesterdayMenuItem(){

    }

    public void setCustomMenuItem( Date startDate, Date endDate ){

    }

    public void setLastMonthMenuItem(){

    }

    public void setLastWeekMenuItem(){

    }

    /**
     * Reverse of setSettingsMode: it reads the stored mode and selects the matching menu item. The
     * last-week setting check wins first. Then the order is yesterday, last week, last month and
     * custom, and "today" is the default when nothing else is set.
     */
    protected void updateDataFromModeConfig(){
        DashboardDateFilterConfig modeConfig = getModeConfig();
        if( shouldSetRangeToLastWeek() ) {
            setLastWeekMenuItem();
            return;
        }
        if( modeConfig.isSetYesterday() ) {
            setYesterdayMenuItem();
        }
        else if( modeConfig.isSetLastWeek() ) {
            setLastWeekMenuItem();
        }
        else if( modeConfig.isSetLastMonth() ) {
            setLastMonthMenuItem();
        }
        else if( modeConfig.isSetCustom() ) {
            DashboardDateFilterConfig.Custom customConfig = modeConfig.getCustom();
            // A stored custom mode must carry both start and end, as both are read here.
            Date start = customConfig.getStart().getTime();
            Date end = customConfig.getEnd().getTime();
            setCustomMenuItem( start, end );
        }else {
            setTodayMenuItem();
        }
    }

    /**
     * Without a registered listener, nothing is persisted.
     */
    protected void updateTileConfig() {
        if(dashboardTileListener != null) {
            dashboardTileListener.updateTileConfig(this);
        }
    }

    public void initialize() throws Exception{
    }

    @Override
    public void onLoad(DashboardGui dashboard) throws Exception {
        this.dashboard = dashboard;
    }

    public void onUnload() throws Exception {
    }

    /**
     * The component is built once and cached. If createComponent returns null, as the base does,
     * the next call tries to build it again.
     */
    @Override
    public Node getComponent() {
        if( component == null ) {
            return component = createComponent();
        }
        else {
            return component;
        }
    }

    protected Node createComponent() {
        return null;
    }

    /**
     * With the base's empty chooser, isLastMonthHistory and isLastWeekHistory both return false.
     */
    @Override
    public Optional<Node> getPeriodChooser()
    {
        return Optional.empty();
    }

    /**
     * GridPane.addColumn appends to the end of the given column, so each call adds one name/value
     * row below the rows already there.
     */
    public static void addColumnIntoTooltip( GridPane gridPane, Node name, Node value ) {
        name.getStyleClass().add( "chart-tooltip-text-color" );
        value.getStyleClass().add( "white-text" );

        gridPane.addColumn( 0, name );
        gridPane.addColumn( 1, value );
    }

    /**
     * Each dependent filter is disabled while the main filter has no selection or its selected
     * item's id equals mainFilterItemForDisabling. For example, if the main filter shows the item
     * with that id, every dependent filter is greyed out until another item is picked.
     */
    public static void configureDependentFilters(
                    @NotNull ComboBox<ComboBoxItem> mainFilter,
                    String mainFilterItemForDisabling,
                    @NotNull ComboBox<ComboBoxItem>... dependentFilters) {

        ReadOnlyObjectProperty<ComboBoxItem> selectedItemProperty = mainFilter.getSelectionModel().selectedItemProperty();

        for( ComboBox<ComboBoxItem> filter : dependentFilters ) {
            ChangeListener<ComboBoxItem> listener = ( observable, oldValue, newValue ) -> {
                if( newValue == null || newValue.getId().equals( mainFilterItemForDisabling ) ) {
                    filter.setDisable( true );
                }
                else {
                    filter.setDisable( false );
                }
            };
            selectedItemProperty.addListener( listener );
            // Runs the listener once right away with the current value, so the enabled state is
            // correct before the first selection change.
            listener.changed( selectedItemProperty, null, mainFilter.getValue() );
        }
    }

    /**
     * An event filter runs before the table's own handlers. On ESC it fires the same event at the
     * scene, so scene-level ESC handling still reacts while focus is in the table. If the table is
     * not attached to a scene, nothing is re-fired.
     */
    public static void configureThrowingESCPressedEventsToScene( TableView tableForDiscardingPressedESCKeyEvents ) {
        tableForDiscardingPressedESCKeyEvents.addEventFilter( KeyEvent.KEY_PRESSED, event -> {
            if( event.getCode() == KeyCode.ESCAPE ) {
                if( tableForDiscardingPressedESCKeyEvents.getScene() != null ) {
                    // pass the ESC event on to the scene
                    Event.fireEvent( tableForDiscardingPressedESCKeyEvents.getScene(), event );
                }
            }
        } );
    }

    /**
     * Returns a new formatter on each call because SimpleDateFormat keeps mutable state; the date
     * goes on the first line and the time on the second.
     */
    public static SimpleDateFormat getTwoLineDateFormat() {
        return new SimpleDateFormat( ReadyApiUiConstants.DATE_LOCAL_PATTERN + "\n" + ReadyApiUiConstants.TIME_LOCAL_PATTERN );
    }

    public static SimpleDateFormat getOneLineDateFormat() {
        return new SimpleDateFormat( ReadyApiUiConstants.DATE_LOCAL_PATTERN + " " + ReadyApiUiConstants.TIME_LOCAL_PATTERN );
    }

    protected static SimpleDateFormat getFilterDateFormat() {
        return new SimpleDateFormat(ReadyApiUiConstants.DATE_LOCAL_PATTERN);
    }

    /**
     * For Today or Yesterday the given date is formatted with the date-only pattern. Any other
     * period, such as last week, yields the menu's own text.
     */
    protected static String getDateFromPeriodMenu( PeriodMenu periodMenu, Date currentDate) {
        if( periodMenu.getText().equals( PeriodMenu.TODAY ) || periodMenu.getText().equals( PeriodMenu.YESTERDAY)) {
            return getFilterDateFormat().format( currentDate );
        }else {
            return periodMenu.getText();
        }
    }

    protected static SimpleDateFormat getFileTimestampFormat() {
        return new SimpleDateFormat( ReadyApiUiConstants.DATE_LOCAL_PATTERN + " " + ReadyApiUiConstants.TIME_SHORT_LOCAL_PATTERN );
    }

    /**
     * Builds a relative path with no extension from the tile name and the current timestamp, e.g.
     * "<name> <date> <short time>".
     */
    protected File getDefaultExportFile() {
        return new File( getName() + " " +  getFileTimestampFormat().format( new Date() ) );
    }

    /**
     * On the first call the label is created and the axis-range listener is attached, once only.
     * Later calls only change the text when it differs according to sameText, so the Y axis and
     * chart must be available by that first call.
     */
    protected Label getOrCreateNoDataLabel(String noDataLabelText) {
        if( watermarkNoDataLabel == null) {
            watermarkNoDataLabel = createNoDataLabel( noDataLabelText );
            addAxisRangeListener();
        }else if( !com.eviware.soapui.support.StringUtils.sameText( noDataLabelText, watermarkNoDataLabel.getText() ) ) {
            watermarkNoDataLabel.setText( noDataLabelText );
        }
        return watermarkNoDataLabel;
    }

    protected Label getWatermarkNoDataLabel() {
        return watermarkNoDataLabel;
    }

    protected static Label createNoDataLabel(String labelText) {
        Label label = new Label( labelText );
        label.getStyleClass().add( "tile-no-data-message" );
        return label;
    }

    public void trackFilterAction() {
    }

    /**
     * Installs a tooltip with the full category name on each Text node added to an axis's child
     * list, so shortened tick labels can show their whole name.
     */
    public static class XAxisChangeListener implements ListChangeListener<Node> {

        private final List<String> categoryFullNames;


        public XAxisChangeListener( List<String> categoryFullNames ) {
            this.categoryFullNames = categoryFullNames;
        }

        @Override
        public void onChanged( Change<? extends Node> c ) {
            while( c.next() ) {
                if( !c.wasAdded() ) {
                    continue;
                }
                // shift counts the non-Text children; subtracting it maps a child index to a
                // category index. For example, with one non-Text node followed by three Text
                // nodes, shift is 1, and the Text at index 1 gets category 0. The mapping is right
                // when non-Text children come before the Text ones.
                int shift = c.getList().size() - ( int )c.getList().stream().filter( Text.class::isInstance ).count();
                for( int i = c.getFrom() ; i < c.getTo(); i++ ){
                    Node node = c.getList().get( i );
                    String categoryFullName = getCategoryFullName( i - shift );
                    if( node instanceof Text && StringUtils.isNotBlank( categoryFullName ) ) {
                        Tooltip.install( node, new Tooltip( categoryFullName ) );
                        }
                }
            }

        }

        /**
         * An index outside the list yields null, and no tooltip is installed for that node.
         */
        private String getCategoryFullName( int i ) {
            if( i < 0 || i >= categoryFullNames.size() ) {
                return null;
                }
            return categoryFullNames.get( i );
            }
        }
    /**
     * Cells are reused, so text and tooltip are cleared before each update. A ComboBoxItem shows
     * its name with a matching tooltip, and any other item shows its toString. Releasing the mouse
     * on any cell calls trackFilterAction.
     */
    public void addCellFactory( ComboBox comboBox) {
        comboBox.setCellFactory(listView -> {
            ListCell<Object> cell = new ListCell<Object>() {
                @Override
                protected void updateItem( Object item, boolean empty) {
                    super.updateItem(item, empty);
                    setText( null );
                    setTooltip( null );
                    if( item != null && !empty ) {
                        if( item instanceof ComboBoxItem ) {
                            ComboBoxItem currentItem = ( ComboBoxItem )item;
                            Tooltip tooltipNoTruncation = new Tooltip( currentItem.getName() );
                            setText( currentItem.getName() );
                            setTooltip( tooltipNoTruncation );
                        }else {
                            setText( item.toString() );
                        }
                    }
                }
            };
            cell.setOnMouseReleased( e -> {
                    trackFilterAction();
            } );
            return cell;
        } );
    }

    /**
     * Same as addCellFactory, but with no trackFilterAction call, and items that are not
     * ComboBoxItem are left blank.
     */
    public void addSimpleCellFactory( ComboBox comboBox) {
        comboBox.setCellFactory(listView -> {
            ListCell<Object> cell = new ListCell<Object>() {
                @Override
                protected void updateItem( Object item, boolean empty) {
                    super.updateItem(item, empty);
                    setText( null );
                    setTooltip( null );
                    if( item != null && !empty ) {
                        if( item instanceof ComboBoxItem ) {
                            ComboBoxItem currentItem = ( ComboBoxItem )item;
                            Tooltip tooltipNoTruncation = new Tooltip( currentItem.getName() );
                            setText( currentItem.getName() );
                            setTooltip( tooltipNoTruncation );
                        }
                    }
                }
            };
            return cell;
        } );
    }

    protected XYChart getChart() {
        return null;
    }

    protected Node getXAxisTextLabel() {
        if( getChart() != null ) {
            // Searches the X axis subtree for the first node with style class "label", then for a
            // "text" node inside it.
            return getChart().getXAxis().lookup( ".label" ).lookup( ".text" );
        }
        return null;
    }

    protected Axis getYAxis() {
        return null;
    }

    /**
     * Creates a new tile pane each call. The shared background region is only created once, and it
     * is bound to the size of the pane that exists at that moment.
     */
    protected StackPane createWatermarkOfTile() {
        watermarkAreaOfTile = new StackPane();
        watermarkAreaOfTile.getStyleClass().add( "dashboard-tile-background" );

        watermarkAreaOfTile.getChildren().add( getOrCreateWatermarkBackground() );

        return watermarkAreaOfTile;
    }

    /**
     * The sample-data style is used for a BASE license or when the tile reports no data.
     */
    protected String getBackgroundClass() {
        if( needShowSampleData() ) {
            return "dashboard-sample-data-tile-background";
        }
        else {
            return "dashboard-tile-background";
        }
    }

    protected StackPane createWatermarkOfChart(String noDataLabelText) {
        watermarkAreaOfChart = new StackPane();

        watermarkAreaOfChart.getChildren().addAll( getOrCreateNoDataLabel( noDataLabelText ) );
        // The margin lifts the label 40 pixels from the bottom and 40 from the left inside the
        // chart area.
        StackPane.setMargin( watermarkNoDataLabel, new Insets( 0, 0, 40, 40 ) );

        return watermarkAreaOfChart;
    }

    /**
     * The region follows the tile area's size through bindings and darkens what is beneath it.
     * setNodeSettings makes a main click on it open the sample-data dialog.
     */
    private void createWatermarkBackground() {
        watermarkBackground = new Region();
        watermarkBackground.setId( "watermarkBackground" );
        watermarkBackground.prefWidthProperty().bind( watermarkAreaOfTile.widthProperty() );
        watermarkBackground.prefHeightProperty().bind( watermarkAreaOfTile.heightProperty() );
        watermarkBackground.getStyleClass().add( "sample-data-background" );
        watermarkBackground.setBlendMode( BlendMode.DARKEN );

        setNodeSettings( watermarkBackground );
    }

    protected Region getOrCreateWatermarkBackground() {
        if( watermarkBackground == null ) {
            createWatermarkBackground();
        }
        return watermarkBackground;
    }

    /**
     * Showing sample data also sets the chart title to the sample-data text; hiding it clears the
     * title.
     */
    protected void setSampleDataVisible(boolean isVisible) {
        if( watermarkBackground != null ) {
            watermarkBackground.setVisible( isVisible );
        }

        XYChart chart = getChart();
        if( chart != null ) {
            chart.setTitle( isVisible ? SAMPLE_DATA_TEXT : null );
        }
    }

    protected void setNoDataWatermarkVisible(boolean isVisible) {
        if( watermarkNoDataLabel != null ) {
            watermarkNoDataLabel.setVisible( isVisible );
        }
    }

    /**
     * Only a NumberAxis Y axis is adjusted: the range is applied now for the label's current
     * visibility and again whenever that visibility changes. The label's position in the chart is
     * left to DashboardGuiElements.
     */
    private void addAxisRangeListener() {
        Axis axis = getYAxis();
        if( axis != null && axis instanceof NumberAxis && watermarkNoDataLabel != null ) {
            setAxisRange( ( NumberAxis )axis, watermarkNoDataLabel.isVisible() );
            watermarkNoDataLabel.visibleProperty().addListener( ( observable, oldValue, newValue ) -> {
                setAxisRange( ( NumberAxis )axis, newValue );
            } );
        }

        XYChart chart = getChart();
        if( chart != null ) {
            DashboardGuiElements.configureNoDataLabelPosition( chart, watermarkNoDataLabel );
        }
    }

    /**
     * While the no-data label shows, auto-ranging is turned off and fixed upper bound and tick
     * values from TileConstants are used. Otherwise auto-ranging returns with a tick unit of 1.
     * The lower bound is never changed here.
     */
    private static void setAxisRange(NumberAxis axis, boolean isNoDataVisible) {
        if( isNoDataVisible ) {
            axis.setAutoRanging( false );
            axis.setUpperBound( TileConstants.AXIS_UPPER_BOUND_WHEN_NO_DATA );
            axis.setTickUnit( TileConstants.AXIS_TICK_UNIT_WHEN_NO_DATA );
        }else {
            axis.setAutoRanging( true );
            axis.setTickUnit( 1 );
        }
    }

    protected Region getWatermarkBackground() {
        return watermarkBackground;
    }

    /**
     * For a BASE license, the license button is visible with its start-trial or acquire text and
     * the test label is hidden. Otherwise the button is hidden and the label shows only while
     * hasNoData is true, with the run or create text.
     */
    protected void updateLeftToolBar() {
        boolean isCorrampTrial = getLicenceType() == ModuleLicenseType.BASE;

        getSampleDataButton().setVisible( isCorrampTrial );
        if( isCorrampTrial ) {
            getSampleDataButton().setText( getTileSampleDataLicenseButtonText() );
            getSampleDataLabel().setVisible( !isCorrampTrial );
        } else {
            boolean hasNoData = hasNoData();
            getSampleDataLabel().setVisible( hasNoData );
            if( hasNoData ) {
                getSampleDataLabel().setText( getTileSampleDataLabelText() );
            }
        }
    }

    /**
     * Gives the node a closed-hand cursor; only a main click, as defined by isMainClickAction,
     * opens the sample-data dialog.
     */
    private void setNodeSettings(Node node) {
        node.setCursor( Cursor.CLOSED_HAND );
        node.setOnMouseClicked( event -> {
            if( !isMainClickAction( event ) ) {
                return;
            }
            showSampleDataDialog();
        } );
    }

    private void showSampleDataDialog() {
        // The dialog object is built on the calling thread; only showing it is queued on the Swing
        // thread.
        JDialog dialog = new SampleDataDialog( this );
        SwingUtilities.invokeLater( () -> UISupport.showDialog( dialog ) );
    }

    public boolean hasProjectWithTest() {
        if( getProjectWithTest() != null ){
            return true;
        }
        return false;
    }

    protected Project getProjectWithTest() {
        return null;
    }

    public void getLicenseAction() {
        // Reads the module from licenseManagerService, which must be set when this runs; the
        // tile's class name goes along to the license utility.
        SwingUtilities.invokeLater( () -> LicenseUtil.tryToGetLicense( licenseManagerService.getLicensedModule(), getClass().getName() ) );
    }

    public void activateLicenseAction() {
        SwingUtilities.invokeLater( () -> ( ( LicenseManagerAction )Registries.getActionRegistry()
            .getAction( LICENSE_MANAGER_ACTION_ID ) ).perform( null,
                licenseManagerService.getLicensedModule() ) );
    }

    /**
     * Opens the project returned by getProjectWithTest when there is one, otherwise calls
     * createProject, which the base leaves empty.
     */
    public void runOrCreateTestAction() {
        if( hasProjectWithTest() ) {
            openProject( getProjectWithTest() );
        }else {
            createProject();
        }
    }

    protected void createProject() {
    }

    protected void openProject(Project project) {
        // The item to select comes from getItemToShow, and the module id is passed as null when
        // getModuleType returns null.
        SwingUtilities.invokeLater( () -> UISupport.selectAndShow( getItemToShow( project ), getModuleType() != null ? getModuleType().getId() : null ));
    }

    protected ModelItem getItemToShow( Project project ) {
        return project;
    }

    protected ModuleType getModuleType() {
        return ModuleType.DASHBOARD;
    }

    /**
     * Falls back to the given action name when the tile has no type.
     */
    protected String getAnalyticsTileTypeName( String actionName ) {
        return getTileType() != null ? getTileType().toString() : actionName;
    }

    /**
     * Without a license service the tile counts as PRO, so it never shows license prompts.
     */
    public ModuleLicenseType getLicenceType() {
        if( licenseManagerService != null ) {
            return LicenseUtil.getModuleLicenseType( licenseManagerService );
        }
        return ModuleLicenseType.PRO;
    }

    protected boolean hasNoData() {
        return false;
    }

    protected boolean needShowSampleData() {
        if( getLicenceType() == ModuleLicenseType.BASE || hasNoData() ) {
            return true;
        }else {
            return false;
        }
    }

    public LicensedModule getLicensedModule() {
        LicensedModule module = null;
        if( licenseManagerService != null ) {
            module = licenseManagerService.getLicensedModule();
        }
        return module;
    }

    /**
     * Only a BASE license gets text, chosen by whether a trial can still be activated for the
     * module; any other license gets null.
     */
    public String getTileSampleDataLicenseButtonText() {
        if( getLicenceType() == ModuleLicenseType.BASE ) {
            return LicenseUtil.isTrialActivationAvailable( licenseManagerService.getLicensedModule() ) ? messages.get( "DashboardTileBase.StartTrial" ) : messages.get( "DashboardTileBase.AcquireLicence" );
        }
        return null;
    }

    protected String getTileSampleDataLabelText() {
        String text;
        if( hasProjectWithTest() ) {
            text = getRunTestText();
        }else {
            text = getCreateTestText();
        }
        return text;
    }

    protected String getRunTestText() {
        return null;
    }

    protected String getCreateTestText() {
        return null;
    }

    public Button getSampleDataButton() {
        if( sampleDataButton == null ) {
            // The click handler checks trial availability again at click time rather than when the
            // button is built, so it matches the current license state.
            sampleDataButton = createSampleDataButton( getTileSampleDataLicenseButtonText(), e -> {
                boolean isTrialActivationAvailable = LicenseUtil.isTrialActivationAvailable( licenseManagerService.getLicensedModule() );
                if( isTrialActivationAvailable ) {
                    getLicenseAction();
                }else {
                    activateLicenseAction();
                }
            } );
        }
        return sampleDataButton;
    }

    public Button createSampleDataButton( String buttomText, EventHandler handler ) {
        Button sampleDataButton = DashboardGuiElements.createSampleDataButton( buttomText, handler );
        // Binding managed to visible means a hidden button takes no space in the toolbar layout.
        sampleDataButton.managedProperty().bind( sampleDataButton.visibleProperty() );
        return sampleDataButton;
    }

    public Button getSampleDataLabel() {
        if( sampleDataLabel == null ) {
            sampleDataLabel = createSampleDataLabel();
        }
        return sampleDataLabel;
    }

    public Button createSampleDataLabel() {
        // The label text is fixed from whether a project with a test exists when it is created;
        // updateLeftToolBar sets it again later.
        String text  = getTileSampleDataLabelText();
        Button sampleDataLabel = DashboardGuiElements.createSampleDataButton( text, e -> runOrCreateTestAction() );
        sampleDataLabel.managedProperty().bind( sampleDataLabel.visibleProperty() );
        return sampleDataLabel;
    }

    /**
     * The toolbar is built once and cached. Tiles in the COMMON_TILE group never get one, and for
     * them the group check repeats on each call.
     */
    @Override
    public Optional<HBox> getTileLeftToolBar() {
        if( leftToolBar != null ) {
            return Optional.of( leftToolBar );
        }
        if( getTileType().getTileGroup() != TemplateTile.DashboardTileGroup.COMMON_TILE ) {
            leftToolBar = new HBox();
            leftToolBar.setAlignment( Pos.CENTER_LEFT );
            leftToolBar.getChildren().addAll( getSampleDataButton(), getSampleDataLabel() );
            updateLeftToolBar();
            return Optional.of( leftToolBar );
        }
        return Optional.empty();
    }

    /**
     * Queued on the JavaFX thread so the toolbar refresh and the data reload run in that order off
     * the caller's thread.
     */
    protected void updateOnLicenceChange() {
        Platform.runLater( () -> {
            updateLeftToolBar();
            updateDataFromConfig();
        } );
    }

    protected Optional<TileDescription> getAboutDescription() {
        return Optional.empty();
    }

    /**
     * The popover is created on the first call that has a description and reused afterwards;
     * getAboutDescription is called again to build it.
     */
    protected Optional<TileInfoPopOver> getAboutPopup() {
        return getAboutDescription().isPresent() ?
                        aboutTooltip == null ?
                                        Optional.of( aboutTooltip = new TileInfoPopOver( this, getAboutDescription().get() ) )
                                        : Optional.of( aboutTooltip )
                        : Optional.empty();
    }

    /**
     * A primary click counts, except a Ctrl-click on macOS, which acts as a context click there.
     * For example, a left click with Ctrl held on a Mac returns false.
     */
    protected boolean isMainClickAction( MouseEvent event ) {
        boolean isPrimaryClick = ( event.getButton() == MouseButton.PRIMARY );
        boolean macControlClick = ReadyTools.isMac() && event.isControlDown();
        return isPrimaryClick && !macControlClick;
    }

    /**
     * Holds the text and help link that getAboutPopup passes to the info popover.
     */
    public static class TileDescription {

        private String description;
        private String helpUrl;

        public TileDescription( String description, String helpUrl ) {
            this.description = description;
            this.helpUrl = helpUrl;
        }

        public String getDescription() {
            return description;
        }

        public String getHelpUrl() {
            return helpUrl;
        }
    }

    /**
     * Runs a layout pass first so the viewport bounds are computed; returns only the viewport's
     * width.
     */
    public static double getScrollViewportSize( ScrollPane chartScrollArea ) {
        // without this operation default ViewportBounds is unknown
        chartScrollArea.layout();
        return chartScrollArea.getViewportBounds().getWidth();
    }

    /**
     * Base width reserved per data element is 0; subclasses override it to size scrolling charts.
     */
    protected int getSpaceForOneDataElement() {
        return 0;
    }

    /**
     * By default the sample-data dialog gets no custom create-item label text.
     */
    public Optional<String> getSampleDataDialogLabelTextCreateModelItem() {
        return Optional.empty();
    }
}
