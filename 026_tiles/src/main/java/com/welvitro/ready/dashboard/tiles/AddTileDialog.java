/*
 * Shows a modal dialog where the user picks dashboard tiles, grouped by module, and returns the
 * picks as the dialog result. Toggles in the left filter pane call updateTiles, which empties the
 * central VBox and adds back the relevant TileGroupPane instances. Each of those instances
 * rebuilds its FlowPane of TileItem nodes, using either the available template tiles or the
 * recently removed tiles. Selection state lives in each TileItem's toggle button, and every change
 * re-collects the selections to enable or disable Add. On Add the result converter gathers the
 * selections according to currentTileFilter. A double click instead swaps in a converter that
 * returns the single clicked tile and fires Add.
 */
package com.welvitro.ready.dashboard.tiles;

import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UIFXSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.dashboard.DashboardController;
import com.welvitro.ready.dashboard.DashboardServices;
import com.welvitro.ready.dashboard.DashboardTile;
import com.welvitro.ready.dashboard.JavaFXUtils;
import com.welvitro.ready.dashboard.TemplateTile;
import com.welvitro.ready.dashboard.TemplateTile.DashboardTileGroup;
import com.welvitro.ready.dashboard.TemplateTile.DynamicTileType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * The dialog result is the list of chosen tiles, or null when the dialog closes through Cancel.
 */
public class AddTileDialog extends Dialog<List<DashboardTile>> {

	private static final MessageSupport messages = MessageSupport.getMessages(AddTileDialog.class);

	/**
	 * Held as a URL string because that is the form the javafx Image constructor takes when the
	 * stage icon is set.
	 */
	private static final String PRODUCT_ICON_PATH = UISupport.getImageResourceUrl("/ready-api-icon-16.png").toString();

	private static final String SELECT_STATE_NAME = messages.get("AddTileDialog.Select.Button.Select.State.Name");
	private static final String SELECTED_STATE_NAME = messages.get("AddTileDialog.Select.Button.Selected.State.Name");

	private static final int FILTER_BUTTON_WIDTH = 150;
	private static final int FILTER_BUTTON_HEIGHT = 50;

	private static final int CONTENT_PANE_WIDTH = 710;
	private static final int CONTENT_PANE_HEIGHT = 525;

	private static final int TILE_ITEM_WIDTH = 205;
	private static final int TILE_ITEM_HEIGHT = 150;
	private static final int TILE_ITEM_BUTTON_HEIGHT = 30;

	/**
	 * These three colors are passed as from/to pairs to JavaFXUtils.changeFxIconColor: the base
	 * color is first turned into the normal color, and the selected image is then derived from
	 * that normal color.
	 */
	private static final int TILE_IMAGE_BASE_COLOR = 0xff0a273b;
	private static final int TILE_IMAGE_COLOR = 0xff686868;
	private static final int TILE_IMAGE_SELECTED_COLOR = 0xff1270aa;

	private final DashboardController controller;
	private final ScrollPane scrollPane = new ScrollPane();

	/**
	 * Group order here is the display order. Every group also lists COMMON tiles, so under the
	 * all-tiles filter a common tile shows up once in each of the four groups as a separate
	 * TileItem.
	 */
	private final List<TileGroupPane> tileGroupPanes;
	// tilesPane is updated every time when the filter in left filter pane changes
	private final VBox tilesPane = new VBox();

	private final ButtonType addButtonType;
	private Button addButton;

	/**
	 * Decides which groups are shown, and which of each group's two lists getSelectedTiles reads.
	 */
	private TileFilter currentTileFilter;


	private enum TileFilter {
		ALL_TILES,
		SOAPUI_TILES,
		LOADUI_TILES,
		SECURE_TILES,
		SERVICEV_TILES,
		RECENTLY_REMOVED_TILES
	}

	public AddTileDialog( DashboardController controller) {

		this.controller = controller;
		// The TileGroupPane constructor reads controller through the outer instance, so controller
		// must be assigned before this list is built. The third argument is the single group whose
		// recently removed tiles this pane lists.
		this.tileGroupPanes = Arrays.asList(new TileGroupPane(ModuleType.SOAPUI_NG.getName(), EnumSet.of(DashboardTileGroup.SOAPUI_TILE,
				DashboardTileGroup.SECURE_TILE, DashboardTileGroup.COMMON_TILE), DashboardTileGroup.SOAPUI_TILE, TileFilter.SOAPUI_TILES),
				new TileGroupPane(ModuleType.SECURE.getName(), EnumSet.of(DashboardTileGroup.SECURE_TILE, DashboardTileGroup.COMMON_TILE),
						DashboardTileGroup.SECURE_TILE, TileFilter.SECURE_TILES),
				new TileGroupPane(ModuleType.LOADUI_NG.getName(), EnumSet.of(DashboardTileGroup.LOADUI_TILE, DashboardTileGroup.COMMON_TILE),
						DashboardTileGroup.LOADUI_TILE, TileFilter.LOADUI_TILES),
				new TileGroupPane(ModuleType.SERVICE_V.getName(), EnumSet.of(DashboardTileGroup.SERVICEV_TILE, DashboardTileGroup.COMMON_TILE),
						DashboardTileGroup.SERVICEV_TILE, TileFilter.SERVICEV_TILES)

		);
		tilesPane.setStyle("-fx-border: 0");

		setTitle(messages.get("AddTileDialog.Caption"));
		setDialogPane(UIFXSupport.getDialogPaneWithPlatformButtonOrder());
		initModality(Modality.APPLICATION_MODAL);

		DialogPane dialogPane = getDialogPane();

		// Once a dialog pane is set, its scene belongs to the dialog's Stage, so the cast gives
		// access to the window icons.
		Stage stage = (Stage)dialogPane.getScene().getWindow();
		stage.getIcons().add(new javafx.scene.image.Image(PRODUCT_ICON_PATH));

		DashboardGuiElements.setDashboardStylesheets(dialogPane.getScene());
		dialogPane.getStyleClass().add("add-tile");

		addButtonType = new ButtonType(messages.get("AddTileDialog.Add.Button.Name"), ButtonBar.ButtonData.OK_DONE);
		dialogPane.getButtonTypes().addAll(addButtonType, ButtonType.CANCEL);
		// lookupButton only finds a button after its ButtonType has been added to the pane, which
		// is why this comes after addAll.
		addButton = (Button)getDialogPane().lookupButton(addButtonType);
		addButton.getStyleClass().add("add-tile-add-button");
		addButton.setDisable(true);
		Button cancelButton = (Button)dialogPane.lookupButton(ButtonType.CANCEL);
		cancelButton.getStyleClass().add("add-tile-cancel-button");

		// Building the filter pane selects the all-tiles button, and its listener calls
		// updateTiles. That call needs tileGroupPanes and addButtonType, so the content must be
		// built after both are set.
		dialogPane.setContent(buildContentPane());

		// Any button other than Add, including closing the window, yields a null result.
		setResultConverter((ButtonType dialogButton) -> {
			if( dialogButton == addButtonType) {
				return getSelectedTiles();
			}
			return null;
		});

		updateTiles(TileFilter.ALL_TILES);
	}

	private BorderPane buildContentPane(){

		BorderPane content = new BorderPane();
		content.getStyleClass().add("add-tile-content-pane");
		content.setMinSize(CONTENT_PANE_WIDTH,CONTENT_PANE_HEIGHT);
		content.setMaxSize(CONTENT_PANE_WIDTH,CONTENT_PANE_HEIGHT);

		content.setLeft(buildFilterPane());

		scrollPane.setContent(tilesPane);
		scrollPane.setFitToWidth(true);
		scrollPane.setMaxHeight(CONTENT_PANE_HEIGHT);
		BorderPane.setMargin( scrollPane, new Insets(1,0,0,0));

		content.setCenter(scrollPane);

		return content;

	}

	/**
	 * The buttons are RadioButtons in one ToggleGroup. Clicking an already selected RadioButton
	 * does not unselect it, so exactly one filter stays active.
	 */
	private VBox buildFilterPane() {
		VBox filterPane = new VBox();
		filterPane.getStyleClass().add("add-tile-filter-side");
		filterPane.setSpacing(0);

		ToggleGroup toggleGroup = new ToggleGroup();

		ToggleButton allTilesButton = createFilterButton( messages.get("AddTileDialog.All.Tiles.Group.Name") , TileFilter.ALL_TILES, toggleGroup);
		ToggleButton soapTilesButton = createFilterButton( ModuleType.SOAPUI_NG.getName(), TileFilter.SOAPUI_TILES, toggleGroup);
		ToggleButton loadTilesButton = createFilterButton( ModuleType.LOADUI_NG.getName() , TileFilter.LOADUI_TILES, toggleGroup);
		ToggleButton secureTilesButton = createFilterButton( ModuleType.SECURE.getName(), TileFilter.SECURE_TILES, toggleGroup);
		ToggleButton serviceVTilesButton = createFilterButton( ModuleType.SERVICE_V.getName(), TileFilter.SERVICEV_TILES, toggleGroup);
		ToggleButton recentlyRemovedTilesButton = createFilterButton( messages.get("AddTileDialog.Recently.Removed.Tiles.Group.Name"), TileFilter.RECENTLY_REMOVED_TILES, toggleGroup);

		// The null check skips the moment when no toggle is selected, because there is no filter
		// data to read then.
		toggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
			if( newValue != null) {
				TileFilter filterData = (TileFilter)newValue.getUserData();
				updateTiles( filterData);
			}
		});
		allTilesButton.setSelected(true);

		// Buttons are added in a different order from creation: Secure comes before the LoadUI
		// entry, matching the order of tileGroupPanes.
		filterPane.getChildren().addAll(allTilesButton, soapTilesButton,
				secureTilesButton, loadTilesButton, serviceVTilesButton,
				recentlyRemovedTilesButton);

		// Only the top button gets both a top and a bottom border. The stylesheet class supplies
		// the rest.
		filterPane.getChildren().get(0).setStyle("-fx-border-style: solid hidden solid hidden;");
		return filterPane;

	}

	/**
	 * Resets the scroll to the top and re-adds the panes. updatePane clears every selection, so
	 * the Add button state must be recomputed at the end.
	 */
	private void updateTiles( final TileFilter filter){
		currentTileFilter = filter;

		scrollPane.setVvalue(0);
		tilesPane.getChildren().clear();
		boolean reccetlyRemoved = filter == TileFilter.RECENTLY_REMOVED_TILES;
		tileGroupPanes.forEach( (t) -> addTilesPane(t, reccetlyRemoved));
		updateAddButtonState();
	}

	/**
	 * Under the all-tiles or recently-removed filters every group is considered. Otherwise only
	 * the group whose expected filter matches is added; for example, the Secure filter shows just
	 * the Secure pane with its SECURE and COMMON tiles. In recently-removed mode, a group with no
	 * items is skipped so an empty header never appears.
	 */
	private void addTilesPane(TileGroupPane pane, boolean recetlyRemoved) {
		if( (currentTileFilter == TileFilter.ALL_TILES) || (currentTileFilter == TileFilter.RECENTLY_REMOVED_TILES)
				|| (currentTileFilter == pane.getExpectedFilter())) {
			pane.updatePane(recetlyRemoved);
			if( recetlyRemoved && (pane.size() == 0)) {
				return;
			}
			tilesPane.getChildren().add( pane);
		}

		// Panes stacked under one another get a bottom divider, while a single shown pane gets no
		// border.
		if( (currentTileFilter == TileFilter.ALL_TILES) || (currentTileFilter == TileFilter.RECENTLY_REMOVED_TILES)) {
			pane.setStyle("-fx-border-style: hidden hidden solid hidden;");
		}
		else {
			pane.setStyle("-fx-border-style: hidden;");
		}
	}

	/**
	 * The radio-button style class is swapped for the toggle-button classes so that the button
	 * looks like a toggle while keeping RadioButton selection behavior. The filter travels as
	 * userData, which the group listener casts back to TileFilter.
	 */
	private RadioButton createFilterButton(String text, TileFilter filterData, ToggleGroup toggleGroup) {
		RadioButton button = new RadioButton(text);
		button.getStyleClass().remove("radio-button");
		button.getStyleClass().add("toggle-button");
		button.getStyleClass().add("add-tile-filter-button");
		button.setPrefSize(FILTER_BUTTON_WIDTH,FILTER_BUTTON_HEIGHT);
		button.setUserData(filterData);
		button.setToggleGroup(toggleGroup);
		return button;
	}

	/**
	 * Every group contributes, and each one decides for itself from currentTileFilter whether it
	 * returns template picks, recent picks or nothing.
	 */
	private List<DashboardTile> getSelectedTiles() {
		List<DashboardTile> selectedTiles = new ArrayList<>();
		tileGroupPanes.forEach( (t) -> selectedTiles.addAll(t.getSelectedTiles( currentTileFilter)));
		return selectedTiles;
	}

	/**
	 * Called after each selection change. The Add button is enabled only while at least one tile
	 * is selected under the current filter.
	 */
	private void updateAddButtonState() {
		getDialogPane().lookupButton(addButtonType).setDisable( getSelectedTiles().size() == 0);
	}

	/**
	 * Both item lists are built once, in the constructor. updatePane only swaps which list fills
	 * the FlowPane, so the same TileItem nodes are reused across filter changes.
	 */
	private class TileGroupPane extends BorderPane {

		private final FlowPane tileItemsPane = new FlowPane();
		private final EnumSet<DashboardTileGroup> tileTypes;
		private final List<TileItem> tileItems = new ArrayList<>();
		private final List<TileItem> recentTiles = new ArrayList<>();
		private final int GAP = 30;
		private final TileFilter expectedFilter;
		private final DashboardTileGroup recentItemTypeFilter;

		public TileGroupPane(String name, EnumSet<DashboardTileGroup> tilesTypesForShow, DashboardTileGroup recentItemTypeFilter, TileFilter expectedTileFilter) {
			super();
			this.expectedFilter = expectedTileFilter;
			this.tileTypes = tilesTypesForShow;
			this.recentItemTypeFilter = recentItemTypeFilter;

			getStyleClass().add("add-tile-group-pane");
			setMaxWidth(Double.MAX_VALUE);
			VBox.setVgrow(this, Priority.ALWAYS);

			Label headerLabel = new Label(name);
			headerLabel.getStyleClass().add("dashboard-tile-header");

			setTop(headerLabel);

			tileItemsPane.setStyle("-fx-padding: 0 0 20 70");
			tileItemsPane.setHgap(GAP);
			tileItemsPane.setVgap(GAP);

			setCenter(tileItemsPane);

			// Template tiles are kept when their group is in tileTypes. A template that uses the
			// dashboard database is dropped while the dashboard service is disabled.
			fillItemList(tileItems, controller.getAvailableTileTypes());
			fillRecentItemList(recentTiles, controller.getRecentTiles());
			indexRecentTiles();
		}

		private void fillItemList(List<TileItem> itemList, List<TemplateTile> tileList) {
			if(tileList != null) {
				// An empty or null source list leaves itemList empty.
				tileList.stream().filter(t -> tileTypes.contains(t.getType().getTileGroup()))
						.filter(t -> {
							if (t.isUseDashboardDb() && !DashboardServices.isDashboardEnabled()) {
								return false;
							}
							return true;
						}).forEach((t) -> itemList.add( new TileItem(t)));
			}
		}

		private void fillRecentItemList(List<TileItem> itemList, List<DashboardTile> tileList) {
			if(tileList != null) {
				// A recent tile is kept only when its group equals recentItemTypeFilter exactly,
				// and only when it does not need historic data while the dashboard service is
				// disabled.
				tileList.stream().filter(t -> t.getTileType().getTileGroup() == recentItemTypeFilter)
						.filter(t -> {
							if (t.canHandleHistoricData() && !DashboardServices.isDashboardEnabled()) {
								return false;
							}
							return true;
						})
				.forEach((t) -> itemList.add( new TileItem(t)));
			}
		}

		// Numbers the headers of recent tiles that share the same tile type
		private void indexRecentTiles() {

			// Example: two recent tiles of one type, both named X, get the headers X (1) and X
			// (2), while a type with a single recent tile keeps its plain name. The return inside
			// the lambda only ends the loop body for the current type.
			if( recentTiles.isEmpty()) {
				return;
			}

			Set<DynamicTileType> tileTypes = new HashSet<>();
			recentTiles.forEach( (t) -> tileTypes.add( t.getTile().getTileType()));
			tileTypes.forEach( (tt) -> {
				List<TileItem> items = recentTiles.stream().filter( (t) -> tt.equals( t.getTile().getTileType())).collect(Collectors.toList());

				if( items.size() > 1) {
					int index = 0;
					for( TileItem tileItem : items ) {
						index++;
						tileItem.setIndex( index);
					}
					return;
				}
			});

		}

		/**
		 * Counts the nodes currently in the FlowPane, so it reflects the list chosen by the last
		 * updatePane call.
		 */
		public int size() {
			return tileItemsPane.getChildren().size();
		}

		/**
		 * Clearing the selection in both lists means that switching filters discards every earlier
		 * pick. The restyling that setState performs runs later on the FX thread.
		 */
		public void updatePane(boolean recetlyRemoved) {
			tileItemsPane.getChildren().clear();

			resetSelection(recentTiles);
			resetSelection(tileItems);

			if(!recetlyRemoved) {
				tileItemsPane.getChildren().addAll( tileItems);
			}
			else {
				tileItemsPane.getChildren().addAll( recentTiles);
			}
		}

		/**
		 * Template picks are turned into fresh tiles through controller.createTile, whereas recent
		 * picks return the stored DashboardTile instance itself. Under any other module's filter
		 * this group returns an empty list.
		 */
		public List<DashboardTile> getSelectedTiles( TileFilter fileFilter) {
			List<DashboardTile> selectedTiles = new ArrayList<>();
			if( (fileFilter == getExpectedFilter()) || (fileFilter == TileFilter.ALL_TILES)) {
				tileItems.stream().filter( (t) -> t.isSelected()).forEach( t -> selectedTiles.add( controller.createTile(t.getTileType())));
			}
			else if( fileFilter == TileFilter.RECENTLY_REMOVED_TILES) {
				recentTiles.stream().filter( (t) -> t.isSelected()).forEach( t -> selectedTiles.add( t.getTile()));
			}
			return selectedTiles;
		}

		public TileFilter getExpectedFilter() {
			return expectedFilter;
		}

		private void resetSelection( List<TileItem> tileItems) {
			tileItems.forEach( (t) -> t.setState(false));
		}
	}

	/**
	 * The DashboardTile constructor wraps an existing recently removed tile. The TemplateTile
	 * constructor leaves tile null, so getTile and setIndex are meaningful only for items built
	 * from a DashboardTile.
	 */
	private class TileItem extends BorderPane {

		private final DashboardTile tile;
		private final DynamicTileType tileType;
		private final Label headerLabel;
		private final ImageView tileImageView;
		private final ToggleButton selectButton;
		private Image tileImage;
		private Image selectedImage;

		private boolean isHovered = false;

		public TileItem(DashboardTile tile) {
			super();
			this.tile = tile;
			this.tileType = tile.getTileType();

			headerLabel = new Label( tile.getName());

			this.tileImageView = new ImageView();
			this.tileImage = tile.getImage();
			// A tile without its own image falls back to the bundled default tile image.
			if( this.tileImage == null) {
				this.tileImage = JavaFXUtils.createFxIcon("/default_tile_image.png", false);
			}

			selectButton = new ToggleButton( SELECT_STATE_NAME);
			buildTileItem();
		}

		public TileItem(TemplateTile tileType) {
			super();
			this.tile = null;
			this.tileType = tileType.getType();

			headerLabel = new Label( tileType.getName());

			this.tileImageView = new ImageView();
			this.tileImage = JavaFXUtils.createFxIcon( tileType.getImagePath(), false);

			selectButton = new ToggleButton( SELECT_STATE_NAME);
			buildTileItem();
		}

		private void buildTileItem() {
			getStyleClass().add("add-tile-item-select");
			setMinSize(TILE_ITEM_WIDTH,TILE_ITEM_HEIGHT);

			headerLabel.setMinWidth( TILE_ITEM_WIDTH);
			headerLabel.setAlignment(Pos.CENTER);
			headerLabel.getStyleClass().add("add-tile-item-header");
			setTop(headerLabel);

			// The stored image is replaced by the recolored normal version, and getSelectedImage
			// later derives the highlight from this recolored image.
			tileImage = JavaFXUtils.changeFxIconColor(tileImage, TILE_IMAGE_BASE_COLOR, TILE_IMAGE_COLOR);
			tileImageView.setImage(tileImage);
			setCenter(tileImageView);

			selectButton.setMinSize(TILE_ITEM_WIDTH,TILE_ITEM_BUTTON_HEIGHT);
			selectButton.getStyleClass().add("add-title-item-select-button-normal");
			// By the time the click event arrives, the ToggleButton has already toggled itself on
			// release, so passing isSelected() here only refreshes the styling. A double click
			// adds this tile and closes the dialog.
			selectButton.setOnMouseClicked( (mouseEvent) -> {
				if( mouseEvent.getButton().equals(MouseButton.PRIMARY)){
					switch(mouseEvent.getClickCount()){
						case 1:
							setState(isSelected());
							updateAddButtonState();
							break;
						case 2:
							addTile();
							break;
					}
				}
			});
			setBottom(selectButton);

			setOnMouseEntered( (mouseEvent) -> {
				isHovered = true;
				setState(isSelected());
			});
			setOnMouseExited( (mouseEvent) -> {
				isHovered = false;
				setState(isSelected());
			});
			// A click elsewhere on the item has no built-in toggle, so the selection is flipped by
			// hand before restyling.
			setOnMouseClicked( (mouseEvent) -> {
				if( mouseEvent.getButton().equals(MouseButton.PRIMARY)){
					switch(mouseEvent.getClickCount()){
					case 1:
						selectButton.setSelected( !isSelected());
						setState(isSelected());
						updateAddButtonState();
						break;
					case 2:
						addTile();
						break;
					}
				}
			});
		}

		public boolean isSelected() {
			return selectButton.isSelected();
		}

		/**
		 * The selection is set at once, but the styling is deferred with runLater. Clearing the
		 * style lists also removes the controls' default classes, so the look comes only from the
		 * classes added here. Hover without selection still shows the highlighted image, but the
		 * button keeps the unselected text.
		 */
		public void setState( boolean isSelected) {
			selectButton.setSelected( isSelected);
			Platform.runLater(() -> {
				getStyleClass().clear();
				headerLabel.getStyleClass().clear();
				getStyleClass().clear();
				selectButton.getStyleClass().clear();

				if( !isHovered && !isSelected) {
					getStyleClass().add("add-tile-item-select");
					headerLabel.getStyleClass().add("add-tile-item-header-normal");
					tileImageView.setImage( tileImage);
					selectButton.getStyleClass().add("add-title-item-select-button-normal");
					selectButton.setText(SELECT_STATE_NAME);
				}
				else {
					getStyleClass().add("add-tile-item-selected");
					headerLabel.getStyleClass().add("add-tile-item-header-selected");
					tileImageView.setImage( getSelectedImage());

					if( isSelected) {
						selectButton.getStyleClass().add("add-title-item-select-button-selected");
						selectButton.setText(SELECTED_STATE_NAME);
					}
					else {
						selectButton.getStyleClass().add("add-title-item-select-button-hovered");
						selectButton.setText(SELECT_STATE_NAME);
					}
				}

			});
		}

		/**
		 * Example: a tile named X with index 2 gets the header X (2). The header uses
		 * tile.getName(), so this relies on the item having been built from a DashboardTile.
		 */
		public void setIndex( int index) {
			headerLabel.setText(new StringBuilder().append(tile.getName()).append(" (").append(index).append(")").toString());
		}

		public DashboardTile getTile() {
			return tile;
		}

		public DynamicTileType getTileType() {
			return tileType;
		}

		/**
		 * The selected image is created on first use and then cached. It recolors the normal
		 * color, not the base color, because tileImage was already recolored.
		 */
		private javafx.scene.image.Image getSelectedImage() {
			if( selectedImage == null) {
				selectedImage = JavaFXUtils.changeFxIconColor(tileImage, TILE_IMAGE_COLOR, TILE_IMAGE_SELECTED_COLOR);
			}
			return selectedImage;
		}

		// Double click closes the dialog with just this tile as the result
		private void addTile() {
			// The replacement converter ignores which button was pressed and any other selected
			// items. Under the recently-removed filter it returns the stored tile; under every
			// other filter it creates a new tile from this item's type.
			setResultConverter((ButtonType button) -> {
				List<DashboardTile> addedTileList;
				switch( currentTileFilter){
					case RECENTLY_REMOVED_TILES:
						addedTileList = Arrays.asList(getTile());
						break;

					default:
						addedTileList = Arrays.asList( controller.createTile( getTileType()));
						break;
				}
				return addedTileList;
			});
			// Button.fire does nothing on a disabled button, so Add is enabled first in case
			// nothing else is selected.
			addButton.setDisable(false);
			addButton.fire();
		}

	}

}
