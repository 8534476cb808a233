package com.eviware.loadui.api.events.notify.profile;

import com.eviware.loadui.api.events.notify.LoadUINotification;
import com.welvitro.load.facade.LoadProfile;

/**
 * Tells that a scenario has a new load profile.
 */
public class ProfileUpdateNotification implements LoadUINotification
{
	private final LoadProfile newProfile;

	public ProfileUpdateNotification( LoadProfile newProfile )
	{
		this.newProfile = newProfile;
	}

	public LoadProfile getNewProfile()
	{
		return newProfile;
	}
}
