/*
 * Immutable holder for the portal address, port and credentials passed on the command line.
 * getApiEndpoint returns the same value as getPortalEndpoint, and the access-for-everyone flag is
 * returned as given.
 */
package com.welvitro.ready.license;

public class CommandLineLicenseFlowParameters extends LicenseFlowParameters
{
	private final String accessKey;
	private final String clientId;
	private final String clientSecret;
	private final String portalEndpoint;
	private final int portalPort;
	private final boolean accessForEveryoneEnabled;

	public CommandLineLicenseFlowParameters(String portalEndpoint, int portalPort, String accessKey, String clientId,
	                                        String clientSecret, boolean accessForEveryoneEnabled)
	{
		this.portalEndpoint = portalEndpoint;
		this.portalPort = portalPort;
		this.accessKey = accessKey;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.accessForEveryoneEnabled = accessForEveryoneEnabled;
	}


	@Override
	public String getPortalEndpoint()
	{
		return portalEndpoint;
	}

	@Override
	public int getPortalPort()
	{
		return portalPort;
	}

	@Override
	public String getApiEndpoint()
	{
		return portalEndpoint;
	}

	@Override
	public boolean isAccessForEveryoneSpecified()
	{
		// Returns the constructor flag, so false means either not given or disabled.
		return accessForEveryoneEnabled;
	}

	public String getAccessKey()
	{
		return accessKey;
	}

	public String getClientId()
	{
		return clientId;
	}

	public String getClientSecret()
	{
		return clientSecret;
	}
}
