/*
 * Constants shared by dashboard tiles through implementation of this interface: analytics property
 * keys, axis defaults for charts with no data, report page sizing, bar geometry and the
 * clickable-element cursor.
 */
package com.welvitro.ready.dashboard.tiles;

import com.eviware.soapui.support.UISupport;

import javafx.scene.Cursor;

public interface TileConstants {
    /**
     * These are property keys passed in pairs with values to Analytics.trackAction, as
     * TestSuiteStatTile does.
     */
    String WORKSPACE_ANALYTICS = "Workspace";
    String TILE_TYPE_ANALYTICS = "TileType";
    String PERIOD_ANALYTICS = "Period";
    String SCAN_ANALYTICS = "Scan";
    String PROJECT_ANALYTICS = "Project";
    String REQUEST_ANALYTICS = "Request";
    String FILTER_ANALYTICS = "Filter";
    String SECURITY_TEST_ANALYTICS = "SecurityTest";
    String NODE_TYPE_ANALYTICS = "ClickedNodeType";
    String TEST_CASE_ANALYTICS = "TestCase";
    String TEST_SUITE_ANALYTICS = "TestSuite";
    String TEST_CASE_COUNT_ANALYTICS = "TestCases count";
    String LOAD_TEST_ANALYTICS = "LoadTest";

    /**
     * With a tick unit of 25, an upper bound of 125 gives ticks at 0, 25, 50, 75, 100 and 125.
     */
    int AXIS_UPPER_BOUND_WHEN_NO_DATA = 125;
    int AXIS_TICK_UNIT_WHEN_NO_DATA = 25;

    double DEFAULT_PAGE_WIDTH = 279.4;
    double DEFAULT_PIXEL_COEF = 25.4;

    /**
     * This is resolved once, when the interface is initialised.
     */
    String PRODUCT_ICON_PATH = UISupport.getImageResourceUrl("/ready-api-icon-16.png").toString();

    int BAR_WIDTH = 40;
    int BAR_MARGIN = 40;
    double BAR_LABEL_ROTATION = 360;
    double WIDTH_OF_CHART_IN_OVERLAY_FACTOR = 0.7;
    Cursor CURSOR_ON_CLICKABLE_CHART_ELEMENT = Cursor.CLOSED_HAND;
}
