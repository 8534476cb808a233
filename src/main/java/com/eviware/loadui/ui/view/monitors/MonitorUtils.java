/*
 * Monitor helpers for the UI. One picks an icon by comparing the monitor's base name with known
 * type names, and the other runs a monitor's connection test on a new thread. On success the test
 * posts an update notification; on failure it shows the error on the event thread.
 */
package com.eviware.loadui.ui.view.monitors;

import com.eviware.loadui.api.events.notify.monitor.MonitoringMonitorPropertyUpdateNotification;
import com.eviware.loadui.pro.api.monitoring.Monitor;
import com.eviware.soapui.support.UISupport;
import com.welvitro.load.facade.MonitorTypeNames;
import com.welvitro.load.facade.MonitoringMonitor;
import com.welvitro.ready.core.ReadyApiCoreModule;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

public class MonitorUtils
{
	/**
	 * Generic icon, returned when the base name matches none of the known types.
	 */
	private static final ImageIcon MONITOR_ICON = UISupport.createImageIcon( "/monitor.png" );
	private static final ImageIcon WINDOWS_MONITOR_ICON = UISupport.createImageIcon( "/monitor_windows16px.png" );
	private static final ImageIcon UNIX_MONITOR_ICON = UISupport.createImageIcon( "/monitor_unix16px.png" );
	private static final ImageIcon APACHE_MONITOR_ICON = UISupport.createImageIcon( "/monitor_apache16px.png" );
	private static final ImageIcon IIS_MONITOR_ICON = UISupport.createImageIcon( "/monitor_iis16px.png" );
	private static final ImageIcon MSSQL_MONITOR_ICON = UISupport.createImageIcon( "/monitor_mssql16px.png" );
	private static final ImageIcon MYSQL_MONITOR_ICON = UISupport.createImageIcon( "/monitor_mysql16px.png" );
	private static final ImageIcon TOMCAT_MONITOR_ICON = UISupport.createImageIcon( "/monitor_tomcat16px.png" );
	private static final ImageIcon WBLOGIC_MONITOR_ICON = UISupport.createImageIcon( "/monitor_wblogic16px.png" );
	private static final ImageIcon JBOSS_MONITOR_ICON = UISupport.createImageIcon( "/monitor_wildfly16px.png" );
	private static final ImageIcon JVM_MONITOR_ICON = UISupport.createImageIcon( "/monitor_jvm16px.png" );
	private static final ImageIcon ORACLE_MONITOR_ICON = UISupport.createImageIcon( "/monior_oracle16.png" );

	/**
	 * Compares the base name with each type name in turn and returns the icon of the first match.
	 */
	public static ImageIcon getIconForMonitor( Monitor monitor )
	{
		String id = monitor.getBaseName();

		if( id.equals( MonitorTypeNames.WINDOWS ) )
			return WINDOWS_MONITOR_ICON;

		if( id.equals( MonitorTypeNames.UNIX ) )
			return UNIX_MONITOR_ICON;

		if( id.equals( MonitorTypeNames.APACHE ) )
			return APACHE_MONITOR_ICON;

		if( id.equals( MonitorTypeNames.IIS ) )
			return IIS_MONITOR_ICON;

		if( id.equals( MonitorTypeNames.MSSQL ) )
			return MSSQL_MONITOR_ICON;

		if( id.equals( MonitorTypeNames.MYSQL ) )
			return MYSQL_MONITOR_ICON;

		if( id.equals( MonitorTypeNames.TOMCAT ) )
			return TOMCAT_MONITOR_ICON;

		if( id.equals( MonitorTypeNames.WEB_LOGIC ) )
			return WBLOGIC_MONITOR_ICON;

		if( id.equals( MonitorTypeNames.JBOSS ) )
			return JBOSS_MONITOR_ICON;

		if( id.equals( MonitorTypeNames.JVM ) )
			return JVM_MONITOR_ICON;

		if( id.equals( MonitorTypeNames.ORACLE ) )
			return ORACLE_MONITOR_ICON;

		return MONITOR_ICON;
	}


	/**
	 * Runs the connection test on a new thread so the caller is not blocked. The update
	 * notification is posted only when testConnection returns normally. If it throws, nothing is
	 * posted and the error is shown to the user on the event thread.
	 */
	public static void testConnection(final String projectId, final String serverId, final MonitoringMonitor monitor)
	{
		Thread monitorExecutionTream = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					monitor.testConnection();

					// Posted asynchronously with the project, server and monitor ids and the
					// monitor name, and only after testConnection returns normally.
					ReadyApiCoreModule.getEventBus()
							.postAsync(new MonitoringMonitorPropertyUpdateNotification(projectId, serverId, monitor.getId(), monitor.getName()));
				}
				catch (final Exception e2)
				{
					// This code runs on the test thread, so the error dialog is handed to the
					// event thread.
					SwingUtilities.invokeLater(new Runnable()
					{
						@Override
						public void run()
						{
							UISupport.showErrorMessage( e2 );
						}
					});
				}
			}
		});
		monitorExecutionTream.start();
	}
}
