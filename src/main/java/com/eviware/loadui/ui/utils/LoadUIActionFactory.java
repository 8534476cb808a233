package com.eviware.loadui.ui.utils;

/**
 * The assisted factory of the load module's actions.
 */
public interface LoadUIActionFactory
{
}
