package com.welvitro.ready.ui;

/**
 * Whether the chart library's licence is in use: on while the load module runs, off during plug-in
 * calls.
 */
public class JideLicenseUtil
{
	private static volatile boolean active;

	public static void activateLicense()
	{
		active = true;
	}

	public static void deactivateLicense()
	{
		active = false;
	}

	public static boolean isActive()
	{
		return active;
	}
}
