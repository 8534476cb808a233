package com.welvitro.load.facade;

public class UnixCredentials extends AbstractMonitorCredentials
{
	public UnixCredentials()
	{
		super( MonitorType.Unix );
	}
}
