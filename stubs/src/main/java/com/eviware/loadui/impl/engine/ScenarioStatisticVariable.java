// Stand-in for the load engine's statistic variables of a scenario: each statistic is one of the
// values that a run samples each second (ExecutionStatistic), read at the scenario's place from the
// samples that the run keeps (ExecutionImpl).
package com.eviware.loadui.impl.engine;

import com.eviware.loadui.api.events.notify.test.ExecutionStatistic;
import com.eviware.loadui.api.statistics.DataPoint;
import com.eviware.loadui.api.statistics.Statistic;
import com.eviware.loadui.api.statistics.StatisticHolder;
import com.eviware.loadui.api.statistics.StatisticVariable;
import com.eviware.loadui.api.statistics.store.Execution;
import com.eviware.loadui.util.statistics.StatisticUtils;
import com.eviware.loadui.util.statistics.StatisticUtils.StatisticType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScenarioStatisticVariable implements StatisticVariable
{
	private final LoadScenarioImpl scenario;
	private final String label;
	private final Map<String, SampleStatistic> statistics = new LinkedHashMap<>();

	private ScenarioStatisticVariable( LoadScenarioImpl scenario, String label )
	{
		this.scenario = scenario;
		this.label = label;
	}

	/**
	 * The scenario's variables by label, with the statistics that StatisticUtils names.
	 */
	static Map<String, ScenarioStatisticVariable> create( LoadScenarioImpl scenario )
	{
		Map<String, ScenarioStatisticVariable> variables = new LinkedHashMap<>();
		for( StatisticType type : StatisticType.values() )
			variables.computeIfAbsent( type.getVariable(), label -> new ScenarioStatisticVariable( scenario, label ) )
					.add( type );
		return variables;
	}

	private void add( StatisticType type )
	{
		statistics.put( type.getStatistic(), new SampleStatistic( type ) );
	}

	Collection<? extends Statistic.Descriptor> getStatistics()
	{
		return statistics.values();
	}

	@Override
	public String getLabel()
	{
		return label;
	}

	@Override
	public StatisticHolder getStatisticHolder()
	{
		return scenario;
	}

	@Override
	public Statistic<?> getStatistic( String statisticName, String source )
	{
		return StatisticUtils.SOURCE.equals( source ) ? statistics.get( statisticName ) : null;
	}

	private class SampleStatistic implements Statistic<Number>, Statistic.Descriptor
	{
		private final StatisticType type;

		SampleStatistic( StatisticType type )
		{
			this.type = type;
		}

		@Override
		public String getLabel()
		{
			return type.getStatistic();
		}

		@Override
		public String getSource()
		{
			return StatisticUtils.SOURCE;
		}

		@Override
		public StatisticVariable getStatisticVariable()
		{
			return ScenarioStatisticVariable.this;
		}

		@Override
		public String getStatisticVariableLabel()
		{
			return label;
		}

		@Override
		public String getStatisticLabel()
		{
			return getLabel();
		}

		/**
		 * Every sample of the run in the period; a sample taken before the scenario was added gives 0.
		 */
		@Override
		public Iterable<DataPoint<Number>> getPeriod( long start, long end, int interval, Execution execution )
		{
			List<DataPoint<Number>> points = new ArrayList<>();
			if( !( execution instanceof ExecutionImpl ) )
				return points;
			int place = scenario.getLoadTestFacade().getScenarios().indexOf( scenario ) + 1;
			for( ExecutionStatistic sample : ( (ExecutionImpl)execution ).getSamples() )
			{
				long[] values = values( sample );
				long value = place > 0 && place < values.length ? values[place] : 0;
				if( sample.getTime() >= start && sample.getTime() <= end )
					points.add( new DataPoint<Number>()
					{
						@Override
						public long getTimestamp()
						{
							return sample.getTime();
						}

						@Override
						public Number getValue()
						{
							return value;
						}
					} );
			}
			return points;
		}

		private long[] values( ExecutionStatistic sample )
		{
			switch( type )
			{
			case VUsPs :
				return sample.getVirtualUsersPerSecond();
			case TimeTaken :
				return sample.getTimeTaken();
			case AvgTimeTaken :
				return sample.getAvgTimeTaken();
			case MinTimeTaken :
				return sample.getMinTimeTaken();
			case MaxTimeTaken :
				return sample.getMaxTimeTaken();
			case Failures :
				return sample.getFailures();
			case FailuresPs :
				return sample.getFailuresPerSecond();
			case TPS :
				return sample.getTps();
			case BPS :
				return sample.getBps();
			default :
				return sample.getQueued();
			}
		}
	}
}
