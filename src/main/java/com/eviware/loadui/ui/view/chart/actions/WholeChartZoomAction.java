package com.eviware.loadui.ui.view.chart.actions;

import com.eviware.loadui.ui.view.chart.LoadUIChart;
import com.eviware.soapui.support.MessageSupport;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.AbstractAction;

/**
 * The chart's check item that shows the whole chart while it is selected.
 */
public class WholeChartZoomAction extends AbstractAction
{
	private static final MessageSupport messages = MessageSupport.getMessages( WholeChartZoomAction.class );
	private final LoadUIChart chart;

	public WholeChartZoomAction( LoadUIChart chart )
	{
		super( messages.get( "WholeChartZoomAction.Title" ) );
		this.chart = chart;
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		chart.setWholeChart( ( (AbstractButton)e.getSource() ).isSelected() );
	}
}
