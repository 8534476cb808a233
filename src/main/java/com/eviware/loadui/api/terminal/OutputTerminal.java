package com.eviware.loadui.api.terminal;

/**
 * Where a load component sends messages.
 */
public interface OutputTerminal
{
}
