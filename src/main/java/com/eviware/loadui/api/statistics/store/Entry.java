package com.eviware.loadui.api.statistics.store;

public interface Entry
{
}
