package com.eviware.loadui.api.execution;

/**
 * Runs the tests and, at each phase of a run, the tasks registered for that phase.
 */
public interface TestRunner
{
	void registerTask( TestExecutionTask task, Phase... phases );

	void unregisterTask( TestExecutionTask task, Phase... phases );
}
