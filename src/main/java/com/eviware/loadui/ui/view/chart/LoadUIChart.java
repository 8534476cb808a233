/*
 * A Swing panel that draws time-series models on a JIDE Chart, with a horizontal scrollbar that
 * slides a window of visiblePointsCount time units along the x axis, a vertical axis panel and a
 * legend below. Points arrive through addPointToModel, which grows pointsCount, moves the x range
 * forward while the view follows the newest data, and resizes the scrollbar. The zoom methods
 * change visiblePointsCount and then realign the x range and scrollbar through zoomChanged, which
 * also notifies the zoom listeners. visiblePointsCount, pointsCount and prevScrollPosition are
 * shared by the scrolling and zoom code. getChartImage builds a separate chart plus legend for
 * export.
 */
package com.eviware.loadui.ui.view.chart;

import com.eviware.loadui.api.statistics.ChartStatisticsProvider;
import com.eviware.loadui.api.statistics.StatisticsProviderType;
import com.eviware.loadui.ui.utils.EventsHelper;
import com.eviware.loadui.ui.view.chart.actions.ResetZoomChartAction;
import com.eviware.loadui.ui.view.chart.actions.WholeChartZoomAction;
import com.eviware.loadui.ui.view.chart.actions.ZoomInChartAction;
import com.eviware.loadui.ui.view.chart.actions.ZoomOutChartAction;
import com.eviware.loadui.util.ColorUtil;
import com.eviware.soapui.SoapUI;
import com.jidesoft.chart.Chart;
import com.jidesoft.chart.annotation.AutoPositionedLabel;
import com.jidesoft.chart.axis.Axis;
import com.jidesoft.chart.axis.AxisPlacement;
import com.jidesoft.chart.axis.NumericAxis;
import com.jidesoft.chart.model.Chartable;
import com.jidesoft.chart.model.DefaultChartModel;
import com.jidesoft.chart.render.DefaultPointRenderer;
import com.jidesoft.chart.render.SphericalPointRenderer;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.range.NumericRange;
import com.welvitro.loadui.view.chart.LoadUIChartLegend;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.ToolTipManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class LoadUIChart extends JPanel implements ChartStatisticsProvider, AdjustmentListener
{
	/**
	 * Read once at construction so the mouse handlers can put back the shared ToolTipManager delay
	 * after raising it.
	 */
	private final int defaultDismissTimeout = ToolTipManager.sharedInstance().getDismissDelay();
	private List<LoadUIChartZoomChangeListener> zoomListeners = new ArrayList<LoadUIChartZoomChangeListener>();
	public final Chart chart;
	public final List<LoadUIChartModel> models = new ArrayList<>();
	public final LoadUIChartVerticalAxis vertAxis;
	/**
	 * Width of the x window in time units; above twice the default, setVisiblePointsCount tells
	 * every model to hide its point markers.
	 */
	public int visiblePointsCount =  0;
	public JPopupMenu popupMenu;
	private final LoadUIChartLegend legend;
	private final Axis xAxis;
	private final Axis yAxis;
	private final JScrollBar scrollBar;
	/**
	 * Scroll position recorded by the last scrollbar update; needScroll compares the current value
	 * with it to tell whether the user has scrolled back from the newest data.
	 */
	private int prevScrollPosition = 0;
	private int defaultVisiblePointsCount = 0;
	/**
	 * A fifth of the initial window, e.g. 100 visible points give a step of 20.
	 */
	private int zoomStep = 0;
	private boolean wholeChart = false;
	/**
	 * The largest point count of any single model, not a sum over models.
	 */
	private int pointsCount = 0; 
	private final List<String> hiddenModels = new ArrayList<>();
	public static final int AXIS_STEP_COUNT = 7;
	private JCheckBoxMenuItem wholeChartMenuItem;
	private String chartTitle;

	public LoadUIChart(String chartTitle, int visiblePointsCount)
	{
		this(chartTitle, visiblePointsCount, false, null);
	}
	
	public LoadUIChart(String chartTitle, int visiblePointsCount, boolean legendByCategories, Icon categoryIcon)
	{
		super(new BorderLayout());
		this.chartTitle = chartTitle;
		
		defaultVisiblePointsCount = visiblePointsCount;
		
		// No models exist yet, so this only stores the value.
		setVisiblePointsCount(visiblePointsCount);
		zoomStep = visiblePointsCount / 5;
		
		try {
		chart = new Chart();
		} catch (Throwable t) {SoapUI.logError(t); throw t;}
		chart.setAnimateOnShow( false );
		
		legend = new LoadUIChartLegend(this, legendByCategories, categoryIcon);
		JPanel legendPanel = new JPanel(new BorderLayout());
		add(legendPanel, BorderLayout.SOUTH);
		legendPanel.add(legend, BorderLayout.SOUTH);
		
		// This renderer is replaced by a DefaultPointRenderer at the end of the constructor.
		chart.setPointRenderer(new SphericalPointRenderer());
		
		JPanel clientPanel = new JPanel(new BorderLayout());
		add(clientPanel, BorderLayout.CENTER);
		
		xAxis = new Axis(new NumericRange(0, (double)visiblePointsCount));
		xAxis.setTickFont(getDefaultFont(9));
		chart.setXAxis(xAxis);
		
		// This fixed-range axis stays hidden; each model gets its own axis from vertAxis in
		// createModel.
		yAxis = new Axis(new NumericRange(0, 7000));
		chart.setYAxis(yAxis);
		yAxis.setVisible(false);
		
		vertAxis = new LoadUIChartVerticalAxis(this, clientPanel);
		
		JPanel chartPanel = new JPanel(new BorderLayout());
		clientPanel.add(chartPanel, BorderLayout.CENTER);
		chartPanel.add(chart, BorderLayout.CENTER);
		
		scrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
		chartPanel.add(scrollBar, BorderLayout.SOUTH);
		scrollBar.addAdjustmentListener(this);
		
		// With no models this only resets the counters and sets up an empty scrollbar: maximum
		// visiblePointsCount - 1, disabled.
		clear(false);
		
		chart.addMouseMotionListener(new MouseMotionListener() 
		{
			@Override
			public void mouseMoved(MouseEvent e)
			{
				checkTooltip();
			}
			
			@Override
			public void mouseDragged(MouseEvent e)
			{
				checkTooltip();
			}
			
			// Over a LoadUIChartPoint the dismiss delay is raised so its hint stays up; anywhere
			// else the default delay returns and the tooltip is removed.
			private void checkTooltip()
			{
				Chartable cp = chart.getCurrentChartPoint();
				if(cp != null && cp instanceof LoadUIChartPoint) {
					setTooltipHideTimeout();
					chart.setToolTipText(((LoadUIChartPoint) cp).getPointHint());
				} else {
					resetTooltipHideTimeout();
					chart.setToolTipText(null);
				}
			}
		});
		
		chart.addMouseListener( new MouseAdapter()
		{
			@Override
			public void mousePressed( MouseEvent e )
			{
				EventsHelper.dispatchMoseEventToParent(chart, e);
			}
			
			@Override
			public void mouseExited(MouseEvent e)
			{
				resetTooltipHideTimeout();
			}
		});
		
		chart.addMouseWheelListener(new MouseWheelListener() 
		{
			@Override
			public void mouseWheelMoved(MouseWheelEvent e)
			{
				// A positive rotation zooms in. A negative rotation zooms out, and 0 does nothing.
				if(e.getWheelRotation() > 0) {
					if(allowZoomIn()) {
						zoomIn();
					}
				} else if(e.getWheelRotation() < 0) {
					if(allowZoomOut()) {
						zoomOut();
					}
				}
			}
		});
		
		popupMenu = new JPopupMenu();
		wholeChartMenuItem = new JCheckBoxMenuItem(new WholeChartZoomAction(this));
		popupMenu.add(wholeChartMenuItem);
		popupMenu.add(new ZoomInChartAction(this));
		popupMenu.add(new ZoomOutChartAction(this));
		popupMenu.add(new ResetZoomChartAction(this));
		// Each time the menu opens, the checkbox is synced to wholeChart and the zoom listeners
		// are notified, even though the zoom has not changed.
		popupMenu.addPopupMenuListener(new PopupMenuListener()
		{
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e)
			{
				wholeChartMenuItem.setSelected(wholeChart);
				notifyOnZoomChanged();
			}
			
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {}
		});
		
		chart.setComponentPopupMenu(popupMenu);
		
		chart.setPointRenderer(new DefaultPointRenderer());
	}
	
	public void setChartTitle(String title)
	{
		chartTitle = title;
	}
	
	public StatisticsProviderType getStatisticsProviderType()
	{
		return StatisticsProviderType.CHART;
	}
	
	public String getChartTitle()
	{
		return chartTitle;
	}
	
	public Image getChartImage(int imageWidth, int imageHeight, boolean isProVersion)
	{
        final int TEXT_OFFSET = 5;
        final int ITEMS_OFFSET = 10;
		
		// The legend is drawn first into its own image of the full requested size; only its top
		// legendHeight rows end up in the result.
		BufferedImage legendImage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = legendImage.getGraphics();
        graphics.setColor(Color.white);
        graphics.fillRect(0, 0, 
        		legendImage.getWidth(), 
        		legendImage.getHeight());
        graphics.setFont(getDefaultFont(14));
        
        // Sums the icon, name and both offsets of every visible model; used only to centre the
        // first row.
        int legendWidth = 0;
        for (LoadUIChartModel model : models)
		{
			if(model.getVisible()) {
				legendWidth += ColorUtil.getColorIcon(model.getColor()).getIconWidth() + graphics.getFontMetrics().stringWidth(model.getName()) + TEXT_OFFSET + ITEMS_OFFSET;
			}
		}
        
        // E.g. an 800-pixel image and a 300-pixel legend start at 250; a legend wider than the
        // image starts at 0.
        int xOffset = (imageWidth - legendWidth) / 2;
        if(xOffset < 0) {
        	xOffset = 0;
        }
        
        int yOffset = 0;
        int textHeight = graphics.getFontMetrics().getHeight();
        int yDelta = textHeight + TEXT_OFFSET * 2;
        
        for (LoadUIChartModel model : models)
		{
			if(model.getVisible()) {
				
		        Icon icon = ColorUtil.getColorIcon(model.getColor());
				int itemWidth = icon.getIconWidth() + TEXT_OFFSET + graphics.getFontMetrics().stringWidth(model.getName());
				// Wraps to a new row when the item would pass the right edge, but not at a row
				// start, so an item wider than the image is still drawn once.
				if(xOffset > 0 && xOffset + itemWidth > imageWidth) {
					xOffset = 0;
					yOffset += yDelta;
				}
				
				icon.paintIcon(this, graphics, xOffset, yOffset + TEXT_OFFSET);
				xOffset += icon.getIconWidth() + TEXT_OFFSET;
				
		        graphics.setColor(Color.black);
		        graphics.drawString(model.getName(), xOffset, yOffset + textHeight);
		        xOffset += graphics.getFontMetrics().stringWidth(model.getName()) + ITEMS_OFFSET;
			}
		}
        
        // One row is added for the last line. E.g. textHeight 17 gives yDelta 27; two rows give
        // yOffset 27 and legendHeight 54, leaving 546 of a 600-pixel image for the chart.
        int legendHeight = yOffset + yDelta;
        int chartHeight = imageHeight - legendHeight;
        
        Chart clonedChart = new Chart(new Dimension(imageWidth, chartHeight));
        clonedChart.setAnimateOnShow( false );
		// The exported x axis spans the whole history, 0 to pointsCount, regardless of the current
		// zoom.
		clonedChart.setXAxis( new NumericAxis(0, (double)pointsCount) );
		
		boolean isFirstAxis = true;
        for (LoadUIChartModel model : models)
		{
			if(model.getVisible()) {
	
				// Each visible model gets its own axis scaled from 0 to its axis maximum. The
				// first replaces the chart's default y axis; later ones are added.
				Axis yAxis = new NumericAxis(0, model.axis.getMaxValue());
				yAxis.setLabel(new AutoPositionedLabel(model.getName()));
				if(model.isAxisRightAligned()) {
					yAxis.setPlacement(AxisPlacement.TRAILING);
				}
				
				if(isFirstAxis) {
					clonedChart.setYAxis(yAxis);
				} else {
					clonedChart.addYAxis(yAxis);
				}
				isFirstAxis = false;
				
				DefaultChartModel clonedModel = new DefaultChartModel();
				// Copies time and value into a plain DefaultChartModel, so the exported chart
				// holds its own copy of the points.
				for (int index = 0; index < model.getPointsCount(); index++)
				{
					LoadUIChartModel.ChartPoint point = model.getPoint(index);
					clonedModel.addPoint(point.getTime(), point.getValue());
				}
				
				ChartStyle style = new ChartStyle(model.getColor());
				style.setLinesVisible(true);
				style.setLineWidth(3);
				clonedChart.addModel(clonedModel, yAxis);
				clonedChart.setStyle(clonedModel, style);
				
				long sla = model.getSLA();
				// Only when isProVersion is true and the SLA is positive. Draws a dashed
				// horizontal line at the SLA value from 0 to pointsCount, on a hidden axis with
				// the model's range so it lines up with the model's line.
				if(isProVersion && sla > 0) {
					Axis slaAxis = new NumericAxis(0, model.axis.getMaxValue());
					clonedChart.addYAxis(slaAxis);
					DefaultChartModel slaModel = new DefaultChartModel();
					slaModel.addPoint(0, sla);
					slaModel.addPoint(pointsCount, sla);
					
					ChartStyle slaStyle = new ChartStyle(model.getColor());
					slaStyle.setLineWidth(1);
					slaStyle.setLineStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10, new float[]{10,5}, 0));
					clonedChart.addModel(slaModel, slaAxis);
					clonedChart.setStyle(slaModel, slaStyle);
					slaAxis.setVisible(false);
				}
			}
		}
        
		// chartHeight + legendHeight equals imageHeight; the chart is printed at the top and the
		// legend image is drawn below it at chartHeight.
		BufferedImage image = new BufferedImage(imageWidth, chartHeight + legendHeight, BufferedImage.TYPE_INT_RGB);
		graphics = image.getGraphics();
        graphics.setColor(Color.white);
        graphics.fillRect( 0, 0, image.getWidth(), image.getHeight() );
        clonedChart.print(graphics);
        graphics.drawImage(legendImage, 0, chartHeight, null );
        graphics.dispose();
        
		return image;
	}
	
	/**
	 * The <code>wholeChart</code> property is true when the whole chart is visible, false otherwise
	 */
	public boolean getWholeChart()
	{
		return wholeChart;
	}
	
	/**
	 * The early return for an unchanged value also stops the recursion between resetZoom and this
	 * method. While wholeChart is true, zoom in and out are refused and addPointToModel keeps
	 * widening the window.
	 */
	public void setWholeChart(boolean value)
	{
		if(value == wholeChart) return;
		
		wholeChart = value;
		if(!wholeChart) {
			resetZoom();
		} else {
			if(pointsCount > defaultVisiblePointsCount) {
				// With more points than the default window, the window widens to show every point.
				// updateScrollbar(0) then disables the scrollbar, because pointsCount no longer
				// exceeds visiblePointsCount.
				setVisiblePointsCount(pointsCount);
				updateScrollbar(0);
			} else if(allowResetZoom()) {
				boolean needUpdateScroll = needScroll();
				setVisiblePointsCount(defaultVisiblePointsCount);
				zoomChanged(needUpdateScroll);
			}
		}
	}
	
	/**
	 * The <code>visiblePointsCount</code> property is current number of visible points on the chart
	 * @param value new number of visible points
	 */
	private void setVisiblePointsCount(int value)
	{
		visiblePointsCount = value;
		
		for (LoadUIChartModel model : models)
		{
			// E.g. with a default of 100, markers are hidden once more than 200 points are
			// visible.
			if(visiblePointsCount > defaultVisiblePointsCount * 2) {
				model.hidePoints();
			} else {
				model.showPoints();
			}
		}
	}
	
	private void setTooltipHideTimeout()
	{
		// 60000 ms, so a point hint stays up for a minute.
		ToolTipManager.sharedInstance().setDismissDelay(60000);
	}
	
	private void resetTooltipHideTimeout()
	{
		ToolTipManager.sharedInstance().setDismissDelay(defaultDismissTimeout);
	}
	
	/**
	 * With removeModels, models are disposed and dropped; otherwise they are only emptied. Either
	 * way the counters and window return to their defaults.
	 */
	public void clear(boolean removeModels)
	{
		if(removeModels) {
			for (LoadUIChartModel model : models)
			{
				model.dispose();
			}
			models.clear();
		}
		
		for (LoadUIChartModel model : models)
		{
			model.clear();
		}
		
		prevScrollPosition = 0;
		pointsCount = 0;
		setVisiblePointsCount(defaultVisiblePointsCount);
		
		// The legend is refreshed only when models were removed and it currently shows items.
		if(removeModels && legend.hasItems()) {
			refreshLegend();
		}
		
		updateScrollbar(0);
	}
	
	@Override
	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		// The scrollbar value is the left edge of the window, e.g. value 150 with 100 visible
		// points shows 150 to 250.
		int position = e.getValue();
		xAxis.setRange(position, position + visiblePointsCount);
	}

	public LoadUIChartModel createModel(String name, String description, String category, Color color, boolean needRefreshLegend)
	{
		// setModelVisible uses a model's position in models as the index for vertAxis and the
		// legend, so models are appended in the same order as their axes are created.
		LoadUIChartVerticalAxis.LoadUIChartAxis axis = vertAxis.createAxis(name, color);
		LoadUIChartModel model = new LoadUIChartModel(this, name, description, category, axis, color);
		models.add(model);
		
		if(needRefreshLegend) {
			refreshLegend();
		}
		
		return model;
	}
	
	public LoadUIChartModel createModel(String name, String description, Color color, boolean needRefreshLegend)
	{
		return createModel(name, description, null, color, needRefreshLegend);
	}
	
	public void refreshLegend()
	{
		legend.refresh();
	}
	
	/**
	 * Records hidden models by name, so restoreVisibility matches by name, hides every model
	 * carrying a recorded name and never re-shows one.
	 */
	public void storeVisibility() {
		hiddenModels.clear();
		for (LoadUIChartModel model : models) {
			if(!model.getVisible()) {
				hiddenModels.add(model.getName());
			}
		}
	}
	
	public void restoreVisibility() {
		int modelIndex = 0;
		for (LoadUIChartModel model : models) {
			if(hiddenModels.indexOf(model.getName()) != -1) {
				setModelVisible(modelIndex, false);
			}
			modelIndex++;
		}
	}
	
	public int getModelCount()
	{
		return models.size();
	}
	
	public LoadUIChartModel getChartModelAt(int index)
	{
		return models.get(index);
	}
	
	public void setModelName(LoadUIChartModel model, String name, String description)
	{
		model.setName(name, description);
		if(legend.hasItems()) {
			refreshLegend();
		}
	}
	
	boolean needScroll()
	{
		// True when the scrollbar is at or right of the last recorded position, or within
		// visiblePointsCount + 1 of its maximum; e.g. maximum 499 with 100 visible points counts
		// any value from 398 as at the end.
		if(scrollBar.getValue() >= prevScrollPosition || scrollBar.getValue() >= scrollBar.getMaximum() - visiblePointsCount -  1) {
			return true;
		}
		return false;
	}
	
	public void addPointToModel(LoadUIChartModel model, long timeTaken, long value)
	{
		addPointToModel(model, timeTaken, value, value);
	}
	
	public void addPointToModel(LoadUIChartModel model, long timeTaken, long value, long maximumValue)
	{
		// Only while following the newest data and when the time passes the window's right edge
		// does the window jump so that time becomes its right edge, e.g. time 250 with 100 visible
		// points gives 150 to 250.
		if(needScroll() && timeTaken > xAxis.getRange().maximum()) {
			xAxis.setRange(timeTaken - visiblePointsCount, timeTaken);
		}
		
		model.addPoint(timeTaken, value, maximumValue);
		
		// Keeps pointsCount at the longest model's count.
		if(pointsCount < model.getPointsCount()) {
			pointsCount = model.getPointsCount();
		}
		
		// In whole-chart mode the window grows with the data once it exceeds the default width.
		if(wholeChart && pointsCount > defaultVisiblePointsCount) {
			setVisiblePointsCount(pointsCount);
		}
		
		updateScrollbar(timeTaken);
	}
	
	private void updateScrollbar(double timeTaken)
	{
		// Aligns the window's right edge to timeTaken, kept at 0 or more and at most pointsCount -
		// visiblePointsCount; e.g. time 250, 100 visible points and 300 points give 150.
		int position = Math.max(0, (int) timeTaken - visiblePointsCount);
		if(pointsCount > visiblePointsCount) {
			position = Math.min(position, pointsCount - visiblePointsCount);
		}
		
		scrollBar.setEnabled(pointsCount > visiblePointsCount);
		scrollBar.setMinimum(0);
		scrollBar.setVisibleAmount(visiblePointsCount);
		// The maximum is at least visiblePointsCount - 1, so the thumb fills the track while all
		// points fit.
		scrollBar.setMaximum(Math.max(pointsCount - 1, visiblePointsCount - 1));
		// The value moves only while following the newest data; otherwise the user's position is
		// kept, though prevScrollPosition still takes the computed position.
		if(needScroll()) {
			scrollBar.setValue(position);
		}
		
		prevScrollPosition = position;
	}
	
	public void resetScrollPosition()
	{
		scrollBar.setValue(0);
	}
	
	public void setModelVisible(int index, boolean visible)
	{
		// For a model not in the list, indexOf gives -1 and models.get throws
		// IndexOutOfBoundsException.
		if(models.get(index).getVisible() != visible) {
			models.get(index).setVisible(visible);
			vertAxis.setAxisVisible(index, visible);
			if(legend.hasItems()) {
				legend.setSelected(index, visible);
				refreshLegend();
			}
		}
	}

	public void setModelVisible(LoadUIChartModel model, boolean visible)
	{
		int index = models.indexOf(model);
		setModelVisible(index, visible);
	}
	
	public Font getDefaultFont(int size)
	{
		return new Font( "Tahoma", Font.PLAIN, size );
	}
	
	public void zoomIn()
	{
		if(allowZoomIn()) {
			// needScroll is sampled before the window changes, because its threshold depends on
			// visiblePointsCount.
			boolean needUpdateScroll = needScroll();
			// Shrinks by zoomStep but never below it; e.g. 100 with step 20 goes 100, 80, and so
			// on down to 20, after which allowZoomIn is false.
			setVisiblePointsCount( Math.max(zoomStep, visiblePointsCount - zoomStep) );
			zoomChanged(needUpdateScroll);
		}
	}
	
	public void zoomOut()
	{
		if(allowZoomOut()) {
			boolean needUpdateScroll = needScroll();
			// Growth is capped at the larger of the longest model and the default width.
			int maxPoints = Math.max(pointsCount, defaultVisiblePointsCount);
			setVisiblePointsCount( Math.min(maxPoints, visiblePointsCount + zoomStep) );
			zoomChanged(needUpdateScroll);
		}
	}
	
	public void resetZoom()
	{
		if(allowResetZoom()) {
			boolean needUpdateScroll = needScroll();
			// Because the window is already back at the default, the nested setWholeChart(false)
			// calls resetZoom again and that call passes allowResetZoom as false, so it does
			// nothing.
			setVisiblePointsCount(defaultVisiblePointsCount);
			setWholeChart(false);
			zoomChanged(needUpdateScroll);
		}
	}

	/**
	 * Pins the view to the newest data; it does nothing when every point already fits. Setting the
	 * scrollbar value updates the x range through adjustmentValueChanged.
	 */
	private void setScrollbarToRightPosition()
	{
		if(pointsCount > visiblePointsCount) {
			int position = pointsCount - visiblePointsCount;
			
			scrollBar.setEnabled(true);
			scrollBar.setMinimum(0);
			scrollBar.setVisibleAmount(visiblePointsCount);
			scrollBar.setMaximum(pointsCount - 1);
			scrollBar.setValue(position);
			
			prevScrollPosition = position;
		}
	}
	
	public boolean allowZoomIn()
	{
		if(visiblePointsCount > zoomStep && !wholeChart) {
			return true;
		}
		
		return false;
	}
	
	public boolean allowZoomOut()
	{
		int maxPoints = Math.max(pointsCount, defaultVisiblePointsCount);
		if(visiblePointsCount < maxPoints && !wholeChart) {
			return true;
		}
		
		return false;
	}
	
	public boolean allowResetZoom()
	{
		if(visiblePointsCount != defaultVisiblePointsCount) {
			return true;
		}
		
		return false;
	}
	
	public void addZoomChangeListener(LoadUIChartZoomChangeListener listener)
	{
		zoomListeners.add(listener);
	}
	
	public void removeZoomChangeListener(LoadUIChartZoomChangeListener listener)
	{
		zoomListeners.remove(listener);
	}
	
	private void zoomChanged(boolean needUpdateScroll)
	{
		// Keeps the current left edge and moves the right edge to the new width. The scrollbar
		// then either jumps to the newest data or is resized around the new right edge.
		int position = scrollBar.getValue();
		xAxis.setRange(position, position + visiblePointsCount);
		if(needUpdateScroll) {
			setScrollbarToRightPosition();
		} else {
			updateScrollbar(position + visiblePointsCount);
		}
		
		notifyOnZoomChanged();
	}
	
	private void notifyOnZoomChanged()
	{
		for (LoadUIChartZoomChangeListener listener : zoomListeners)
		{
			listener.chartZoomChanged();
		}
	}
	
	/**
	 * Implementations are called after each zoom change and each time the popup menu opens.
	 */
	public static interface LoadUIChartZoomChangeListener
	{
		public void chartZoomChanged();
	}
}
