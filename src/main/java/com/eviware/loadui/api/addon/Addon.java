package com.eviware.loadui.api.addon;

public interface Addon
{
}
