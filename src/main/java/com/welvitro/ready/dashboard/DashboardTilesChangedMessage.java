package com.welvitro.ready.dashboard;

/**
 * Posted on the event bus when tiles are added to or removed from the dashboard.
 */
public class DashboardTilesChangedMessage {
}
