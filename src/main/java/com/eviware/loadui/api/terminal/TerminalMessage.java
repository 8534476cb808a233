package com.eviware.loadui.api.terminal;

import java.util.Map;

/**
 * The named values a message carries between two terminals.
 */
public interface TerminalMessage extends Map<String, Object>
{
}
