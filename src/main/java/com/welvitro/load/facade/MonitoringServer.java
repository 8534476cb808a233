package com.welvitro.load.facade;

import com.eviware.loadui.pro.api.monitoring.ServerItem;

import java.util.List;

/**
 * A monitored server of a load test and the monitors that watch it.
 */
public interface MonitoringServer
{
	String getId();

	String getName();

	String getIP();

	List<MonitoringMonitor> getMonitors();

	ServerItem getServerItem();
}
