package com.eviware.loadui.api.events.notify.monitor;

import com.eviware.loadui.api.events.notify.LoadUINotification;

/**
 * Notification that a monitor of a monitored server has changed, e.g. after its connection was
 * tested.
 */
public class MonitoringMonitorPropertyUpdateNotification implements LoadUINotification
{
	private final String projectId;
	private final String serverId;
	private final String monitorId;
	private final String monitorName;

	public MonitoringMonitorPropertyUpdateNotification( String projectId, String serverId, String monitorId,
			String monitorName )
	{
		this.projectId = projectId;
		this.serverId = serverId;
		this.monitorId = monitorId;
		this.monitorName = monitorName;
	}

	public String getProjectId()
	{
		return projectId;
	}

	public String getServerId()
	{
		return serverId;
	}

	public String getMonitorId()
	{
		return monitorId;
	}

	public String getMonitorName()
	{
		return monitorName;
	}
}
