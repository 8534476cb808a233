package com.welvitro.load.facade;

/**
 * The base names of the monitors of each kind.
 */
public final class MonitorTypeNames
{
	public static final String WINDOWS = MonitorType.Windows.name();
	public static final String UNIX = MonitorType.Unix.name();
	public static final String APACHE = MonitorType.Apache.name();
	public static final String IIS = MonitorType.IIS.name();
	public static final String MSSQL = MonitorType.MSSQL.name();
	public static final String MYSQL = MonitorType.MySQL.name();
	public static final String TOMCAT = MonitorType.Tomcat.name();
	public static final String WEB_LOGIC = MonitorType.WebLogic.name();
	public static final String JBOSS = MonitorType.JBoss.name();
	public static final String JVM = MonitorType.JVM.name();
	public static final String ORACLE = MonitorType.Oracle.name();

	private MonitorTypeNames()
	{
	}
}
