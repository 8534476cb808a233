// Stand-in for the load engine's record of one load test run.
package com.eviware.loadui.impl.engine;

import com.eviware.loadui.api.statistics.store.Execution;

import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ExecutionImpl implements Execution
{
	private final String id = UUID.randomUUID().toString();
	private final String label;
	private final long startTime;
	private volatile long length;
	private final Map<String, Object> metadata = new ConcurrentHashMap<>();

	ExecutionImpl( String label, long startTime )
	{
		this.label = label;
		this.startTime = startTime;
		metadata.put( "startTime", startTime );
	}

	@Override
	public String getId()
	{
		return id;
	}

	@Override
	public String getLabel()
	{
		return label;
	}

	@Override
	public String getDisplayName()
	{
		return label + " (" + new Date( startTime ) + ")";
	}

	@Override
	public long getLength()
	{
		return length;
	}

	void finish( long endTime, Map<String, Object> totals )
	{
		length = endTime - startTime;
		metadata.putAll( totals );
	}

	@Override
	public Map<String, Object> getMetadata()
	{
		return metadata;
	}
}
