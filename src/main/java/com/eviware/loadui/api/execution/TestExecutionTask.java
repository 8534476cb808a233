package com.eviware.loadui.api.execution;

/**
 * Work that runs at the phases of the test executions it is registered for.
 */
public interface TestExecutionTask
{
	void invoke( TestExecution execution, Phase phase );
}
