package com.eviware.loadui.ui.view.agent;

import com.welvitro.load.facade.LoadScenario;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a scenario in a list by its name.
 */
public class ScenarioListCellRenderer extends DefaultListCellRenderer
{
	@Override
	public Component getListCellRendererComponent( JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus )
	{
		return super.getListCellRendererComponent( list, ( ( LoadScenario )value ).getName(), index, isSelected,
				cellHasFocus );
	}
}
