package com.welvitro.load.facade;

import com.eviware.loadui.pro.api.monitoring.Monitor;

/**
 * One monitor of a monitored server: the engine's monitor and the credentials it logs in with.
 */
public interface MonitoringMonitor
{
	String getId();

	String getName();

	Monitor getMonitor();

	AbstractMonitorCredentials getCredentials();

	/**
	 * Connects to the monitored server with the monitor's credentials; throws where it cannot.
	 */
	void testConnection() throws Exception;
}
