package com.welvitro.load.facade;

/**
 * What a monitor needs to reach its server: its name and the kind of service it watches.
 */
public abstract class AbstractMonitorCredentials implements Cloneable
{
	public String name;
	private final MonitorType serviceType;

	protected AbstractMonitorCredentials( MonitorType serviceType )
	{
		this.serviceType = serviceType;
	}

	public static AbstractMonitorCredentials createCredentials( MonitorType serviceType )
	{
		switch( serviceType )
		{
		case Windows:
			return new WindowsCredentials();
		case Unix:
			return new UnixCredentials();
		default:
			return new ServiceCredentials( serviceType );
		}
	}

	public MonitorType getServiceType()
	{
		return serviceType;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	/**
	 * The credentials of a monitored service other than an operating system.
	 */
	private static final class ServiceCredentials extends AbstractMonitorCredentials
	{
		ServiceCredentials( MonitorType serviceType )
		{
			super( serviceType );
		}
	}
}
