/*
 * Stand-in for the load engine's statistics page model (no part holds it): only the members that
 * the load screens call.
 */
package com.eviware.loadui.api.statistics.model;

/**
 * One chart of a chart group.
 */
public interface Chart
{
}
