package com.welvitro.ready.dashboard;

/**
 * Posted on the event bus when the tiles should show their data again.
 */
public class DashboardTilesUpdateMessage {
}
