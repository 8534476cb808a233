package com.eviware.loadui.api.terminal;

/**
 * Where a load component receives messages.
 */
public interface InputTerminal
{
}
