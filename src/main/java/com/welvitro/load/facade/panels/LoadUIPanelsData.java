package com.welvitro.load.facade.panels;

/**
 * The saved settings of the panels of a load test's editor, by panel name.
 */
public interface LoadUIPanelsData
{
	LoadUIPanelData getPanelData( String panelName );
}
