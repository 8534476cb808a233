package com.eviware.loadui.api.statistics.store;

public interface ExecutionManager
{
	Execution getCurrentExecution();
}
