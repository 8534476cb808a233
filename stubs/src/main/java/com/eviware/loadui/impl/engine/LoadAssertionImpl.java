/*
 * Stand-in for the load engine's assertion (no part holds the engine): an assertion that a load
 * template adds on a statistic, named by its variable and statistic labels, that a run checks
 * against its constraint each second.
 */
package com.eviware.loadui.impl.engine;

import com.eviware.loadui.api.statistics.DataPoint;
import com.eviware.loadui.api.statistics.Statistic;
import com.eviware.loadui.api.statistics.store.Execution;
import com.eviware.loadui.util.assertion.RangeConstraint;
import com.welvitro.load.facade.LoadAssertion;

import java.util.UUID;

public class LoadAssertionImpl implements LoadAssertion
{
	private final String assertionId = UUID.randomUUID().toString();
	private final String label;
	private final Statistic<?> statistic;
	private final RangeConstraint constraint;

	public LoadAssertionImpl( String label, Statistic<?> statistic, RangeConstraint constraint )
	{
		this.label = label;
		this.statistic = statistic;
		this.constraint = constraint;
	}

	@Override
	public String getAssertionId()
	{
		return assertionId;
	}

	@Override
	public String getLabel()
	{
		return label;
	}

	@Override
	public String getShortDescription()
	{
		return String.format( "%s at most %s", label, constraint.getMax() );
	}

	@Override
	public Statistic<?> getStatistic()
	{
		return statistic;
	}

	@Override
	public Object getConstraint()
	{
		return constraint;
	}

	private boolean enabled = true;

	@Override
	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled( boolean enabled )
	{
		this.enabled = enabled;
	}

	private volatile boolean failed;

	@Override
	public boolean getFailed()
	{
		return failed;
	}

	/**
	 * Checks the statistic's value at that time of the run; true if it fails the assertion now.
	 */
	boolean check( Execution execution, long time )
	{
		if( failed || !enabled || statistic == null )
			return false;
		for( DataPoint<?> point : statistic.getPeriod( time, time, 0, execution ) )
		{
			double value = point.getValue().doubleValue();
			failed |= value < constraint.getMin() || value > constraint.getMax();
		}
		return failed;
	}

	/**
	 * Passed again, for a new run; true if it had failed.
	 */
	boolean reset()
	{
		boolean wasFailed = failed;
		failed = false;
		return wasFailed;
	}
}
