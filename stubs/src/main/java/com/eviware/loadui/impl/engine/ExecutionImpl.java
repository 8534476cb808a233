// Stand-in for the load engine's record of one load test run, with its statistics samples.
package com.eviware.loadui.impl.engine;

import com.eviware.loadui.api.events.notify.test.ExecutionStatistic;
import com.eviware.loadui.api.statistics.store.Execution;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class ExecutionImpl implements Execution
{
	private final String id = UUID.randomUUID().toString();
	private final String label;
	private final long startTime;
	private volatile long length = -1;
	private final Map<String, Object> metadata = new ConcurrentHashMap<>();
	private final List<ExecutionStatistic> samples = new CopyOnWriteArrayList<>();

	ExecutionImpl( String label, long startTime )
	{
		this.label = label;
		this.startTime = startTime;
		metadata.put( "startTime", startTime );
	}

	/**
	 * A finished run, as the project file keeps it.
	 */
	ExecutionImpl( String label, long startTime, long length )
	{
		this( label, startTime );
		this.length = length;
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

	/**
	 * The time since the start while the run goes on.
	 */
	@Override
	public long getLength()
	{
		return length < 0 ? System.currentTimeMillis() - startTime : length;
	}

	/**
	 * The run's statistics, one sample a second.
	 */
	List<ExecutionStatistic> getSamples()
	{
		return samples;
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

	/**
	 * The run that a project file's execution element holds.
	 */
	static ExecutionImpl read( Element element )
	{
		ExecutionImpl execution = new ExecutionImpl( element.getAttribute( "label" ),
				Long.parseLong( element.getAttribute( "startTime" ) ), Long.parseLong( element.getAttribute( "length" ) ) );
		NodeList samples = element.getElementsByTagName( "sample" );
		for( int i = 0; i < samples.getLength(); i++ )
		{
			Element sample = (Element)samples.item( i );
			long[][] v = new long[10][];
			String[] columns = sample.getAttribute( "values" ).split( ";" );
			for( int j = 0; j < v.length; j++ )
				v[j] = Arrays.stream( columns[j].split( "," ) ).mapToLong( Long::parseLong ).toArray();
			execution.samples.add( new ExecutionStatistic( Long.parseLong( sample.getAttribute( "time" ) ), v[0], v[1], v[2],
					v[3], v[4], v[5], v[6], v[7], v[8], v[9] ) );
		}
		return execution;
	}

	/**
	 * Writes the run to an execution element: each sample's values in the order of the
	 * ExecutionStatistic constructor, an array apart by ';', a value by ','.
	 */
	void write( Element element )
	{
		element.setAttribute( "label", label );
		element.setAttribute( "startTime", String.valueOf( startTime ) );
		element.setAttribute( "length", String.valueOf( getLength() ) );
		for( ExecutionStatistic sample : samples )
		{
			long[][] columns = { sample.getTimeTaken(), sample.getAvgTimeTaken(), sample.getMinTimeTaken(),
					sample.getMaxTimeTaken(), sample.getVirtualUsersPerSecond(), sample.getFailures(), sample.getTps(),
					sample.getBps(), sample.getQueued(), sample.getFailuresPerSecond() };
			Element sampleElement = (Element)element.appendChild( element.getOwnerDocument().createElement( "sample" ) );
			sampleElement.setAttribute( "time", String.valueOf( sample.getTime() ) );
			sampleElement.setAttribute( "values", Arrays.stream( columns )
					.map( column -> Arrays.stream( column ).mapToObj( String::valueOf ).collect( Collectors.joining( "," ) ) )
					.collect( Collectors.joining( ";" ) ) );
		}
	}
}
