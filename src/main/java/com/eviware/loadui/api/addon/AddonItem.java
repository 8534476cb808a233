package com.eviware.loadui.api.addon;

public interface AddonItem
{
	interface Support
	{
	}
}
