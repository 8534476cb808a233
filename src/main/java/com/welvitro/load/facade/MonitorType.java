package com.welvitro.load.facade;

/**
 * The kinds of server that a load test can monitor.
 */
public enum MonitorType
{
	Windows, Unix, Apache, IIS, MSSQL, MySQL, Tomcat, WebLogic, JBoss, JVM, Oracle
}
