package com.eviware.loadui.api.model;

public interface AgentItem
{
}
