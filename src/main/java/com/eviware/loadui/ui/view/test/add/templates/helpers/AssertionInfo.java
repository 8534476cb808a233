package com.eviware.loadui.ui.view.test.add.templates.helpers;

import com.eviware.loadui.util.statistics.StatisticUtils;

/**
 * An assertion that a load template adds: the statistic and the range its values must stay in.
 */
public class AssertionInfo
{
	private final StatisticUtils.StatisticType statisticType;
	private final double minValue;
	private final double maxValue;

	public AssertionInfo( StatisticUtils.StatisticType statisticType, double minValue, double maxValue )
	{
		this.statisticType = statisticType;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public StatisticUtils.StatisticType getStatisticType()
	{
		return statisticType;
	}

	public double getMinValue()
	{
		return minValue;
	}

	public double getMaxValue()
	{
		return maxValue;
	}
}
