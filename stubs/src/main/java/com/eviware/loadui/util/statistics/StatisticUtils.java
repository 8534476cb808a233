/*
 * Stand-in for the load engine's statistic helpers (no part holds them): the statistics a load
 * template can chart or assert on, and where each is found on a scenario.
 */
package com.eviware.loadui.util.statistics;

import com.eviware.loadui.api.model.SceneItem;
import com.eviware.loadui.api.statistics.Statistic;
import com.eviware.loadui.api.statistics.StatisticHolder;
import com.eviware.loadui.api.statistics.StatisticVariable;

public class StatisticUtils
{
	public static final String SOURCE = "main";

	/**
	 * A scenario statistic: the variable that it belongs to and its name there.
	 */
	public enum StatisticType
	{
		VUsPs( "VUs", "PER_SECOND" ), TimeTaken( "TimeTaken", "VALUE" ), AvgTimeTaken( "TimeTaken", "AVERAGE" ),
		MinTimeTaken( "TimeTaken", "MIN" ), MaxTimeTaken( "TimeTaken", "MAX" ), Failures( "Failures", "TOTAL" ),
		FailuresPs( "Failures", "PER_SECOND" ), TPS( "Requests", "PER_SECOND" ), BPS( "Bytes", "PER_SECOND" ),
		Queued( "Queued", "VALUE" );

		private final String variable;
		private final String statistic;

		StatisticType( String variable, String statistic )
		{
			this.variable = variable;
			this.statistic = statistic;
		}

		public String getVariable()
		{
			return variable;
		}

		public String getStatistic()
		{
			return statistic;
		}
	}

	/**
	 * What a monitor of a server can watch.
	 */
	public enum MonitorStatisticType
	{
		CPU, Memory, Disk
	}

	/**
	 * The statistic of that type on the scenario, or null where the scenario has none.
	 */
	public static Statistic<?> getStatistic( SceneItem sceneItem, StatisticType type )
	{
		if( !( sceneItem instanceof StatisticHolder ) )
			return null;
		StatisticVariable variable = ( ( StatisticHolder )sceneItem ).getStatisticVariable( type.variable );
		return variable == null ? null : variable.getStatistic( type.statistic, SOURCE );
	}
}
