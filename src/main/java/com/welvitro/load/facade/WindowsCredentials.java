package com.welvitro.load.facade;

public class WindowsCredentials extends AbstractMonitorCredentials
{
	public WindowsCredentials()
	{
		super( MonitorType.Windows );
	}
}
