package com.eviware.loadui.api.statistics.store;

import java.util.Map;

/**
 * One run of a load test.
 */
public interface Execution
{
	String getId();

	String getLabel();

	String getDisplayName();

	/**
	 * The run's length in milliseconds.
	 */
	long getLength();

	Map<String, Object> getMetadata();
}
