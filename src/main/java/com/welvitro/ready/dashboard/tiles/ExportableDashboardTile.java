/*
 * Base class for dashboard tiles that offer a popup menu of actions: view an overlay (only when a
 * subclass supplies an overlay name), generate a report, remove the tile (not for overlay tiles)
 * and show an about popup. `setupClick` wires a chart node so that a main click opens the overlay
 * directly and a context-menu request opens the popup built by `getSettingsContent`. Both paths
 * first store a one-shot `showOverlayCallback`, which `showOverlay` runs and then clears. Showing
 * sample data hides the overlay item and disables the period chooser.
 */
package com.welvitro.ready.dashboard.tiles;

import au.com.bytecode.opencsv.CSVWriter;

import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.dashboard.TemplateTile;
import com.welvitro.ready.dashboard.tiles.components.PeriodMenu;
import com.welvitro.ready.dashboard.tiles.components.TileInfoPopOver;
import com.welvitro.ready.dashboard.tiles.loadui.LoadUIHistoryTileOverlay;

import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import org.controlsfx.control.PopOver;

public abstract class ExportableDashboardTile extends DashboardTileBase {
	protected static final String OPEN_SOAPUI_LABEL = "Open " + ModuleType.SOAPUI_NG;
	private static final MessageSupport messages = MessageSupport.getMessages(ExportableDashboardTile.class);
	private String showOverlayActionName;
	private Label showOverlayMenuItem;
	private PeriodMenu periodMenu;
	/**
	 * Set while a popup from `setupContextMenu` is showing and read or reset under `locker`, so a
	 * second context-menu request is ignored until the popup hides.
	 */
	private volatile boolean contextMenuIsVisible;
	private Object locker = new Object();
	/**
	 * Pending action handed in by `setupClick` or the context menu; `showOverlay` runs it at most
	 * once and then sets it back to null.
	 */
	protected Runnable showOverlayCallback = null;

	public ExportableDashboardTile(TemplateTile.DynamicTileType tileType, String defaultName, String description) {
		super(tileType, defaultName, description);
	}

	public ExportableDashboardTile(TemplateTile.DynamicTileType tileType, String defaultName, String name, String description) {
		super(tileType, defaultName, name, description);
	}

	/**
	 * Default does nothing; the report menu item calls this through `Platform.runLater`, so
	 * subclasses that override it run on the FX thread.
	 */
	protected void generateReport() {
		//NOP
	}

	/**
	 * Keeps the library's default separator, quote and escape characters but ends rows with
	 * `StringUtils.NEWLINE` instead of the writer's default line end.
	 */
	protected CSVWriter createCsvWriter(Writer writer) {
		return new CSVWriter(writer, CSVWriter.DEFAULT_SEPARATOR, CSVWriter.DEFAULT_QUOTE_CHARACTER, CSVWriter.DEFAULT_ESCAPE_CHARACTER, StringUtils.NEWLINE);
	}

	/**
	 * Turns the ordered action map into one link label per entry and remembers the overlay label,
	 * so `setSampleDataVisible` can toggle it later; binding `managed` to `visible` makes the
	 * hidden label take no space.
	 */
	private Pane createExportMenu(Object eventSource) {
		VBox box = new VBox();
		box.getStyleClass().addAll("test-suite-tile-export-settings", "context-popup");
		getContextMenuItems(eventSource).entrySet().forEach(menuItem -> {
			Label label = DashboardGuiElements.createBlueLabelLink(menuItem.getKey(), menuItem.getValue());
			if (menuItem.getKey().equals(showOverlayActionName)) {
				showOverlayMenuItem = label;
				showOverlayMenuItem.managedProperty().bind(showOverlayMenuItem.visibleProperty());
			}
			box.getChildren().add(label);
		});
		return box;
	}

	@Override

	public Optional<Node> getSettingsContent() {
		// With no event source, the overlay action falls back to the tile's own `filterObject`.
		return getSettingsContent(null);
	}

	public Optional<Node> getSettingsContent(Object eventSource) {
		return Optional.of(createExportMenu(eventSource));
	}

	@Override
	protected void setSampleDataVisible(boolean sampleDataVisible) {
		super.setSampleDataVisible(sampleDataVisible);
		if (showOverlayMenuItem != null) {
			showOverlayMenuItem.setVisible(!sampleDataVisible);
		}
		getPeriodChooser().ifPresent(chooser -> {
			chooser.setDisable(sampleDataVisible);
			if (isCustomRangeSelected()) {
				if (sampleDataVisible) {
					periodMenu.setText(PeriodMenu.CUSTOM);
				} else {
					periodMenu.setText(periodMenu.getCustomItem().getText());
				}
			}
		});
	}

	/**
	 * A range counts as custom when a period chooser exists and the menu text matches none of the
	 * four preset labels (today, yesterday, last week, last month).
	 */
	private boolean isCustomRangeSelected() {
		if (getPeriodChooser().isPresent()) {
			String selectedItem = periodMenu.getText();
			if (!(selectedItem.equals(PeriodMenu.TODAY) || selectedItem.equals(PeriodMenu.YESTERDAY) || selectedItem.equals(PeriodMenu.LAST_MONTH) || (selectedItem
					.equals(PeriodMenu.LAST_WEEK)))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A `LinkedHashMap` keeps the menu order: overlay, report, remove, about. Keys are the visible
	 * labels, so two actions with the same label would leave only the later one.
	 */
	private Map<String, EventHandler<? super MouseEvent>> getContextMenuItems(Object eventSource) {
		Map<String, EventHandler<? super MouseEvent>> result = new LinkedHashMap<>();
		getOverlayName().ifPresent(name -> {
			showOverlayActionName = messages.get("ExportableDashboardTile.context.menu.item.view.overlay");
			result.put(showOverlayActionName, event -> {
				// `setupContextMenu` stores the clicked element's filter as the node's user data;
				// if that is missing or not a `FilterObject`, the tile's filter is used.
				Object userData = eventSource == null ? filterObject : ((Node) eventSource).getUserData();
				FilterObject filterForNode = userData instanceof FilterObject ? (FilterObject) userData : filterObject;
				showOverlay(filterForNode);
			});
		});
		result.put(GENERATE_REPORT, event -> Platform.runLater(this::generateReport));
		if (!(this instanceof OverlayTile) && !(this instanceof LoadUIHistoryTileOverlay)) {
			result.put(messages.get("ExportableDashboardTile.context.menu.item.remove.tile"), event -> removeTile());
		}
		// Overlay tiles center the about popup on their main pane; other tiles center it on their
		// component.
		getAboutPopup().ifPresent(popup -> result.put(TileInfoPopOver.POPUP_NAME, event -> {
			if (this instanceof OverlayTile) {
				popup.showInCenterOfParent(((OverlayTile) this).getMainPane());
			} else {
				popup.showInCenterOfParent(getComponent());
			}
		}));
		return result;
	}

	/**
	 * Empty by default, which leaves the view-overlay item out of the menu.
	 */
	protected Optional<String> getOverlayName() {
		return Optional.empty();
	}

	/**
	 * The filter argument is unused here; the base version only consumes the pending callback.
	 */
	protected void showOverlay(FilterObject filterObject) {
		if (showOverlayCallback != null) {
			showOverlayCallback.run();
			showOverlayCallback = null;
		}
	}

	private void removeTile() {
		dashboard.removeTile(getId());
	}

	/**
	 * The event is consumed so that parent nodes don't also react to the request. The popup's
	 * `onHidden` handler clears the visible flag, which lets the next request open a new popup.
	 */
	private void setupContextMenu(Node node, FilterObject eventFilterObject, Runnable showOverlayCallback) {
		node.setUserData(eventFilterObject);
		node.setOnContextMenuRequested(event -> {
			event.consume();
			synchronized (locker) {
				if (contextMenuIsVisible) {
					return;
				}
				getSettingsContent(event.getSource()).ifPresent(menuNode -> {
					this.showOverlayCallback = showOverlayCallback;
					PopOver popup = DashboardGuiElements.createPopup(menuNode);
					popup.show(node, event.getScreenX(), event.getScreenY());
					contextMenuIsVisible = true;
					popup.setOnHidden(event1 -> {
						synchronized (locker) {
							contextMenuIsVisible = false;
						}
					});
				});
			}
		});
	}

	/**
	 * `isMainClickAction` decides which clicks count. The context menu is wired with the same
	 * filter and callback, so both routes lead to the same overlay.
	 */
	protected void setupClick(Node node, FilterObject eventFilterObject, Runnable showOverlayCallback) {
		node.setOnMouseClicked(event -> {
			if (isMainClickAction(event)) {
				this.showOverlayCallback = showOverlayCallback;
				showOverlay(eventFilterObject);
			}
		});
		setupContextMenu(node, eventFilterObject, showOverlayCallback);
	}

	/**
	 * Created lazily on first call and starts on the today range.
	 */
	protected PeriodMenu getPeriodMenu() {
		if (periodMenu == null) {
			periodMenu = new PeriodMenu(PeriodMenu.TODAY, this);
		}
		return periodMenu;
	}
}
