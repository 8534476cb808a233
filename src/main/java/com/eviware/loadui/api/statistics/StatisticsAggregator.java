/*
 * Accepts grouped entries under a summary or detail name, with a separate call for final entries.
 */
package com.eviware.loadui.api.statistics;

import com.eviware.loadui.api.statistics.store.Entry;

public interface StatisticsAggregator
{
	void addEntry( String summaryName, Entry groupedEntry );

	void addEntry( String detailName, Entry groupedEntry, String refreshPolicy );

	void addFinalEntry( String summaryName, Entry groupedEntry );

}
