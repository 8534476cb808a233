package com.eviware.loadui.ui.view.chart.actions;

import com.eviware.loadui.ui.view.chart.LoadUIChart;
import com.eviware.soapui.support.MessageSupport;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The chart's popup item that calls zoomIn; enabled while the chart allows it.
 */
public class ZoomInChartAction extends AbstractAction implements LoadUIChart.LoadUIChartZoomChangeListener
{
	private static final MessageSupport messages = MessageSupport.getMessages( ZoomInChartAction.class );
	private final LoadUIChart chart;

	public ZoomInChartAction( LoadUIChart chart )
	{
		super( messages.get( "ZoomInChartAction.Title" ) );
		this.chart = chart;
		chart.addZoomChangeListener( this );
		chartZoomChanged();
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		chart.zoomIn();
	}

	@Override
	public void chartZoomChanged()
	{
		setEnabled( chart.allowZoomIn() );
	}
}
