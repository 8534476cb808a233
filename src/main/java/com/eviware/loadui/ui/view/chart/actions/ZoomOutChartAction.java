package com.eviware.loadui.ui.view.chart.actions;

import com.eviware.loadui.ui.view.chart.LoadUIChart;
import com.eviware.soapui.support.MessageSupport;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The chart's popup item that calls zoomOut; enabled while the chart allows it.
 */
public class ZoomOutChartAction extends AbstractAction implements LoadUIChart.LoadUIChartZoomChangeListener
{
	private static final MessageSupport messages = MessageSupport.getMessages( ZoomOutChartAction.class );
	private final LoadUIChart chart;

	public ZoomOutChartAction( LoadUIChart chart )
	{
		super( messages.get( "ZoomOutChartAction.Title" ) );
		this.chart = chart;
		chart.addZoomChangeListener( this );
		chartZoomChanged();
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		chart.zoomOut();
	}

	@Override
	public void chartZoomChanged()
	{
		setEnabled( chart.allowZoomOut() );
	}
}
