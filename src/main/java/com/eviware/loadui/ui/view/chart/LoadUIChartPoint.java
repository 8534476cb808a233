/*
 * A chart point that is plotted at (time, value) but also keeps a separate real value for display.
 * getPointHint builds an HTML table for the hover hint. The table shows the real value, the
 * model's max and min, and the time. When the model's SLA is positive and the real value exceeds
 * it, the table adds a red failure row.
 */
package com.eviware.loadui.ui.view.chart;

import com.eviware.soapui.support.MessageSupport;
import com.jidesoft.chart.model.ChartPoint;

/**
 * Кастомная точка графика
 */
public class LoadUIChartPoint extends ChartPoint {
	/**
	 * Row labels are looked up once per class from the message bundle keyed by this class.
	 */
	private static MessageSupport messages = MessageSupport.getMessages( LoadUIChartPoint.class );
	
	private static final String MAX_NAME    = messages.get( "LoadUIChartPoint.Max" );
	private static final String MIN_NAME    = messages.get( "LoadUIChartPoint.Min" );
	private static final String TIME_NAME   = messages.get( "LoadUIChartPoint.Time" );
	private static final String FAILED_NAME = messages.get( "LoadUIChartPoint.Failed" );
	
	private final String name;
	private final double time;
	/**
	 * Shown in the hint instead of the plotted y value that is passed to ChartPoint.
	 */
	private final double realValue;
	LoadUIChartModel model;
	
	public LoadUIChartPoint(LoadUIChartModel model, String name, double time, double value, double realValue) {
		super(time, value);
		this.name = name;
		this.time = time;
		this.realValue = realValue;
		this.model = model;
	}

	public String getPointHint() {
		StringBuilder builder = new StringBuilder("<html><table>" );
		// %.0f rounds to a whole number, so 12.6 is shown as 13.
		builder.append( String.format( "<tr><td><b>%s</b></td><td>%.0f</td></tr>", name,            realValue ) );
		builder.append( String.format( "<tr><td><b>%s %s</b></td><td>%.0f</td></tr>", MAX_NAME, name, model.getMaxValue() ) );
		builder.append( String.format( "<tr><td><b>%s %s</b></td><td>%.0f</td></tr>", MIN_NAME, name, model.getMinValue() ) );
		builder.append( String.format( "<tr><td><b>%s</b></td><td>%.0f</td></tr>", TIME_NAME,       time ) );
		long sla = model.getSLA();
		// An SLA of zero or less counts as no SLA, so no failure row is added. For example, SLA
		// 200 and real value 250 adds the row; SLA 0 never does.
		if( sla > 0 && realValue > sla )
		{
			builder.append( "<tr><td><b><FONT COLOR=\"#FF0000\">" );
			builder.append( String.format( "%s</FONT></b></td><td><FONT COLOR=\"#FF0000\">%s</FONT></td></tr>", 
					FAILED_NAME, model.getSLACaption() ) );
		}
		builder.append( "</table></html>" );
		return builder.toString();
	}
}
