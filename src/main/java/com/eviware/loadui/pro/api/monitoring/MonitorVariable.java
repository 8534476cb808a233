/*
 * A statistic variable fed through builders: at fixes a timestamp, with or without a source, put
 * adds numbers by key, and write ends the entry.
 */
package com.eviware.loadui.pro.api.monitoring;

import com.eviware.loadui.api.statistics.StatisticVariable;

import javax.annotation.Nonnull;

public interface MonitorVariable extends StatisticVariable
{
	@Nonnull
	EntryBuilder at( @Nonnull String source, long timestamp );

	@Nonnull
	EntryBuilder at( long timestamp );

	void setDescriptionForStatistic( String statistic, String description );

	interface EntryBuilder
	{
		@Nonnull
		EntryBuilder put( @Nonnull String key, @Nonnull Number value );

		void write();

		long getTimestamp();
	}
}
