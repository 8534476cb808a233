/*
 * Defines a releasable virtual service entry that exposes an editable title, running state and
 * timing, traffic counters, endpoint details, an assertion summary and statuses keyed by data
 * source, and that can take its state from another entry.
 */
package com.welvitro.servicev.core.model;

import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.ready.virt.datasource.impl.DataSourceStatus;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Map;

public interface VirtItem extends Releasable
{
	/**
	 * Interface fields are implicitly static and final, and an ImmutableList throws on any attempt
	 * to change it, so these six names stay fixed at runtime.
	 */
	public static List<String> supportedDataSources = ImmutableList.of( "Excel", "File", "Grid", "JDBC",
			"Data Connection", "Data Generator");

	String getTitle();

	boolean isTitleEditable();

	void setTitle( String title );

	boolean isRunning();

	long getStartTime();

	String getTime();

	long getReceived();

	long getSent();

	long getErrors();

	String getVirtID();

	int getPort();

	boolean isHttpSecure();

	String getPath();

	String getLocation();

	AssertionSummaryContainer getVirtAssertionsSummary();

	void updateFrom( VirtItem virtItem );

	void updateTime();

	Map<String, DataSourceStatus> getDataSourceStatuses();
}
