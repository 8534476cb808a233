package com.eviware.loadui.api.statistics;

import java.awt.Image;

/**
 * Statistics providers that provide chart.
 * 
 */
public interface ChartStatisticsProvider extends StatisticsProvider
{	
	/**
	 * Get the statistics chart title.
	 *  
	 * @return the chart title
	 */
	public String getChartTitle();
	

	/**
	 *  Get the statistics image.
	 * 
	 * @param width image width
	 * @param height image height
	 * @param resetAfterFetch should the components statistics be reset after
	 * image has been taken.
	 * @return the image
	 */
	public Image getChartImage( int width, int height, boolean resetAfterFetch );
}
