/*
 * Provides a drop-down button offering preset reporting periods and a custom date range for one
 * dashboard tile. The constructor stores the tile and then builds the menu, so every item handler
 * and the date-range pop-over are bound to that tile. Each preset item calls the matching setter
 * on the tile and then records a filter action on it. The custom item opens a date-range pop-over
 * that is created once per menu. The getters expose the items so callers can read or adjust them
 * after construction.
 */
package com.welvitro.ready.dashboard.tiles.components;

import com.eviware.soapui.support.MessageSupport;
import com.welvitro.ready.dashboard.tiles.DashboardTileBase;

import jakarta.validation.constraints.NotNull;

import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;

import org.controlsfx.control.PopOver;

public class PeriodMenu extends MenuButton {

    private static final MessageSupport messages = MessageSupport.getMessages(PeriodMenu.class);

    /**
     * Labels are read from the class's message resources once, when the class loads, and serve
     * both as item text and as public constants.
     */
    public static final String TODAY = messages.get("PeriodMenu.Mode.Today");
    public static final String YESTERDAY = messages.get("PeriodMenu.Mode.Yesterday");
    public static final String LAST_WEEK = messages.get("PeriodMenu.Mode.Week");
    public static final String LAST_MONTH = messages.get("PeriodMenu.Mode.Month");
    public static final String CUSTOM = messages.get("PeriodMenu.Mode.Custom");



    /**
     * Created once in build and shown again on every custom selection, so the same pop-over
     * instance is reused.
     */
    private PopOver dateChooser;
    private DashboardTileBase tile;

    private MenuItem todayItem;
    private MenuItem yesterdayItem;
    private MenuItem lastWeek;
    private MenuItem lastMonth;
    private MenuItem customItem;

    public PeriodMenu(String text, @NotNull DashboardTileBase tile) {
        super(text);
        // Must be assigned before build runs, because the handlers and the date chooser built
        // there capture this tile.
        this.tile = tile;
        build();
    }

    private void build() {
        getStyleClass().addAll("period-menu", "clickable-object");

        dateChooser = new DateRangeChooser(tile);

        todayItem = new MenuItem(TODAY);
        todayItem.getStyleClass().addAll("period-menu-item","clickable-object");
        // The tile's period is set first and the filter action is recorded after it; the other
        // presets keep the same order.
        todayItem.setOnAction(event -> {
            tile.setTodayMenuItem();
            tile.trackFilterAction();
        });

        yesterdayItem = new MenuItem(YESTERDAY);
        yesterdayItem.getStyleClass().addAll("period-menu-item","clickable-object");
        yesterdayItem.setOnAction(event -> {
            tile.setYesterdayMenuItem();
            tile.trackFilterAction();
        });

        // Created before the last-week item, but the on-screen order comes from the addAll call
        // below, not from creation order.
        lastMonth = new MenuItem(LAST_MONTH);
        lastMonth.getStyleClass().addAll("period-menu-item","clickable-object");
        lastMonth.setOnAction(event -> {
            tile.setLastMonthMenuItem();
            tile.trackFilterAction();
        });

        lastWeek = new MenuItem(LAST_WEEK);
        lastWeek.getStyleClass().addAll("period-menu-item","clickable-object");
        lastWeek.setOnAction(event -> {
            tile.setLastWeekMenuItem();
            tile.trackFilterAction();
        });

        customItem = new MenuItem(CUSTOM);
        customItem.getStyleClass().addAll("period-menu-item","clickable-object");
        // Unlike the presets, this handler records no filter action; it only shows the pop-over
        // anchored to this button.
        customItem.setOnAction(event -> dateChooser.show(this));

        // Fixes the visible order: today, yesterday, last week, last month, then custom.
        getItems().addAll(todayItem, yesterdayItem, lastWeek, lastMonth, customItem);
    }

    public MenuItem getTodayItem() {
        return todayItem;
    }

    public MenuItem getYesterdayItem() {
        return yesterdayItem;
    }

    public MenuItem getCustomItem() {
        return customItem;
    }

    public MenuItem getLastMonthItem() {
        return lastMonth;
    }

    public MenuItem getLastWeekItem() {
        return lastWeek;
    }
}
