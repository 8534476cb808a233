package com.eviware.loadui.api.analytics;

/**
 * Tracks the virtual users that load tests start.
 */
public interface VirtualUserTracker
{
}
