package com.eviware.loadui.api.statistics;

/**
 * Keeps the runs of the load tests of the open projects.
 */
public interface ProjectExecutionManager
{
}
