package com.eviware.loadui.ui.view.chart.actions;

import com.eviware.loadui.ui.view.chart.LoadUIChart;
import com.eviware.soapui.support.MessageSupport;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The chart's popup item that calls resetZoom; enabled while the chart allows it.
 */
public class ResetZoomChartAction extends AbstractAction implements LoadUIChart.LoadUIChartZoomChangeListener
{
	private static final MessageSupport messages = MessageSupport.getMessages( ResetZoomChartAction.class );
	private final LoadUIChart chart;

	public ResetZoomChartAction( LoadUIChart chart )
	{
		super( messages.get( "ResetZoomChartAction.Title" ) );
		this.chart = chart;
		chart.addZoomChangeListener( this );
		chartZoomChanged();
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		chart.resetZoom();
	}

	@Override
	public void chartZoomChanged()
	{
		setEnabled( chart.allowResetZoom() );
	}
}
