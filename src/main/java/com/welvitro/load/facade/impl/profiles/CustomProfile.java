package com.welvitro.load.facade.impl.profiles;

import com.welvitro.load.facade.LoadProfileType;

/**
 * A profile whose load the user draws in the interactive load design panel.
 */
public class CustomProfile extends AbstractLoadProfile
{
	public CustomProfile( LoadProfileType type, String sceneItemId )
	{
		super( type, sceneItemId );
	}
}
