// Stand-in for the load engine's test runner: the tasks registered for each phase, which the runs
// of this process (LoadTestRun) invoke at their start and stop.
package com.eviware.loadui.impl.execution;

import com.eviware.loadui.api.execution.Phase;
import com.eviware.loadui.api.execution.TestExecution;
import com.eviware.loadui.api.execution.TestExecutionTask;
import com.eviware.loadui.api.execution.TestRunner;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TestRunnerImpl implements TestRunner
{
	public static final TestRunnerImpl INSTANCE = new TestRunnerImpl();

	private final Map<Phase, List<TestExecutionTask>> tasks = new EnumMap<>( Phase.class );

	private TestRunnerImpl()
	{
		for( Phase phase : Phase.values() )
			tasks.put( phase, new CopyOnWriteArrayList<>() );
	}

	@Override
	public void registerTask( TestExecutionTask task, Phase... phases )
	{
		for( Phase phase : phases )
			tasks.get( phase ).add( task );
	}

	@Override
	public void unregisterTask( TestExecutionTask task, Phase... phases )
	{
		for( Phase phase : phases )
			tasks.get( phase ).remove( task );
	}

	public void runPhase( TestExecution execution, Phase phase )
	{
		for( TestExecutionTask task : tasks.get( phase ) )
			task.invoke( execution, phase );
	}
}
