/*
 * Manages a set of vertical value axes, each painted as its own Swing panel beside a chart. Axes
 * alternate sides by creation order: even indexes go to the left panel and odd indexes to the
 * right. Each side panel is rebuilt from the shared axisList whenever an axis is added, removed,
 * hidden or changes width. Each inner LoadUIChartAxis paints a tick scale, its rotated name with a
 * colour swatch, and an optional SLA icon. It resizes itself to fit its widest label, and that
 * width feeds the side panel's preferred width.
 */
package com.eviware.loadui.ui.view.chart;

import com.eviware.loadui.ui.utils.EventsHelper;
import com.eviware.soapui.support.UISupport;
import com.jidesoft.chart.axis.Axis;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class LoadUIChartVerticalAxis {
	private static final ImageIcon SLA_ICON = UISupport.createImageIcon( "/SLAIcon.png" );
	
	private final List<LoadUIChartAxis> axisList = new ArrayList<LoadUIChartAxis>();
	private final JPanel leftPanel;
	private final JPanel rightPanel;
	private final MigLayout leftLayout;
	private final MigLayout rightLayout;
	private final Axis yAxis;
	
	private final LoadUIChart loadChart;
	
	public LoadUIChartVerticalAxis( LoadUIChart loadChart, JPanel parentForAxis ) {
		this.loadChart = loadChart;
		this.yAxis = loadChart.chart.getYAxis();
		
		// Zero gaps between the columns keep the axis panels flush against each other. The single
		// row grows to fill the full height.
		leftLayout = new MigLayout("", 
			"0[]0[]0[]0[]0[]0[]0[]0[]0[]0[]0[]0[]0[]0[]0[]0[]0[]0[]0", 
			"0[grow, fill]0");
		rightLayout = new MigLayout("", 
			"0[]0[]0[]0[]0[]0[]0[]0[]0[]0[]0[]0[]0[]0[]0[]0[]0[]0[]0", 
			"0[grow, fill]0");
		
		leftPanel = new JPanel( leftLayout );
		parentForAxis.add( leftPanel, BorderLayout.WEST );
		rightPanel = new JPanel( rightLayout );
		parentForAxis.add( rightPanel, BorderLayout.EAST );
	}
	
	public LoadUIChartAxis createAxis( String axisName, Color axisColor ) {
		// The index is taken before the add, so it decides the side: first axis 0 goes left,
		// second 1 goes right, third 2 goes left.
		final int newAxisIndex = axisList.size();
		final JPanel parentPanel = getParentPanelByAxisIndex( newAxisIndex );
		final MigLayout layout = getLayoutByAxisIndex( newAxisIndex );
		int align = getAlignByAxisIndex( newAxisIndex );
		
		final LoadUIChartAxis newAxis = new LoadUIChartAxis( parentPanel, axisName, axisColor, align );
		axisList.add( newAxis );
		
		// Only the side that received the new axis is rebuilt.
		updateAxisPanel( parentPanel, layout );
		
		return newAxis;
	}
	
	public void removeAxis( LoadUIChartAxis chartAxis ) {
		int axisIndex = axisList.indexOf( chartAxis );
		if( axisIndex != -1 ) {
			// Remaining axes keep their original panel and alignment, so the sides are not
			// rebalanced. Both panels are rebuilt because the removed axis could have been on
			// either side.
			axisList.remove( axisIndex );
			updateAxisPanel( leftPanel, leftLayout );
			updateAxisPanel( rightPanel, rightLayout );
		}
	}
	
	/**
	 * axisIndex is a position in axisList, so positions shift after a removal. An out-of-range
	 * index throws from List.get.
	 */
	public void setAxisVisible( int axisIndex, boolean visible ) {
		LoadUIChartAxis axis = axisList.get( axisIndex );
		if( axis.visible != visible ) {
			axis.visible = visible;
			MigLayout layout = axis.parentPanel == leftPanel ? leftLayout : rightLayout;
			JPanel panel = axis.parentPanel;
			updateAxisPanel( panel, layout );
		}
	}
	
	private MigLayout getLayoutByAxisIndex( int axisIndex ) {
		if( axisIndex % 2 == 0 )
			return leftLayout;
		else
			return rightLayout;
	}
	
	private int getAlignByAxisIndex( int axisIndex ) {
		if( axisIndex % 2 == 0 )
			return LoadUIChartAxis.ALIGN_LEFT;
		else
			return LoadUIChartAxis.ALIGN_RIGHT;
	}
	
	private JPanel getParentPanelByAxisIndex( int axisIndex ) {
		if( axisIndex % 2 == 0 )
			return leftPanel;
		else
			return rightPanel;
	}
	
	/**
	 * Chooses the layout by comparing the axis's parent panel with leftPanel by identity.
	 */
	private void updateAxisPanel( LoadUIChartAxis axis ) {
		MigLayout layout = axis.parentPanel == leftPanel ? leftLayout : rightLayout;
		final JPanel parentPanel = axis.parentPanel;
		updateAxisPanel( parentPanel, layout );
	}
	
	/**
	 * Sums the widths of the visible axes on this panel first; axes of 40 and 35 pixels give a
	 * preferred size of 75x100. It then clears the panel and re-adds the visible axes in list
	 * order. Hidden axes are simply not re-added.
	 */
	private void updateAxisPanel( JPanel parentPanel, MigLayout layout ) {
		int panelWidth = 0;
		for( LoadUIChartAxis axis : axisList ) {
			if( axis.visible && axis.parentPanel == parentPanel ) {
				panelWidth += axis.width;
			}
		}
		parentPanel.removeAll();
		Dimension dim = new Dimension( panelWidth, 100 );
		parentPanel.setPreferredSize( dim );
		parentPanel.setMinimumSize( dim );
		for( LoadUIChartAxis axis : axisList ) {
			if( axis.visible && axis.parentPanel == parentPanel  ) {
				parentPanel.add( axis.getPanel() );
				axis.getPanel().setVisible( true );
			}
		}
		refreshLayout( parentPanel );
	}

	/**
	 * Needs the panel to sit inside a JPanel; the constructor guarantees this by adding both side
	 * panels to parentForAxis.
	 */
	public void refreshLayout(JPanel parentPanel) {
		JPanel jParent = (JPanel)parentPanel.getParent();
		jParent.updateUI();
	}

	/**
	 * A non-static inner class, so it uses the outer axisList, loadChart and updateAxisPanel.
	 */
	public class LoadUIChartAxis extends JPanel {
		private final static int ALIGN_LEFT  = 0;
		private final static int ALIGN_RIGHT = 1;
		
		private final JPanel parentPanel;
		private final int align;
		
		private String name;
		private final Color color;
		private boolean visible = true;
		/**
		 * Starts at 1, so the scale math never divides by zero before any data arrives.
		 */
		private double maxValue = 1;
		/**
		 * The last computed width, compared in calculateWidth to detect a change and summed by
		 * updateAxisPanel.
		 */
		private int width = 0;
		
		private long sla = 0;
		private String slaCaption = "";
		/**
		 * The hit area of the drawn SLA icon, used for the tooltip. It is empty when no SLA is
		 * set.
		 */
		private Rectangle slaRect = new Rectangle(0, 0, 0, 0);
		
		public LoadUIChartAxis( JPanel parentPanel, String name, Color color, int align ) {
			this.parentPanel = parentPanel;
			this.align = align;
			this.name = name;
			this.color = color;
			
			// Sets the preferred size before the first layout. sla is still 0 here, so no icon
			// width is added.
			calculateWidth();
			
			addMouseMotionListener( new MouseMotionListener() 
			{
				@Override
				public void mouseMoved(MouseEvent e) 
				{
					checkTooltip(e);
				}
				
				@Override
				public void mouseDragged(MouseEvent e) 
				{
					checkTooltip(e);
				}
				
				private void checkTooltip(MouseEvent e)
				{
					// The tooltip appears only while the pointer is over the SLA icon; null clears
					// it elsewhere.
					if( slaRect.contains( e.getPoint() ) )
					{
						StringBuilder builder = new StringBuilder("<html><table>" );
						builder.append( String.format( "<tr><td><b>Assertion</b></td><td>%s</td></tr>", 
								slaCaption ) );
						builder.append( "</table></html>" );
						setToolTipText( builder.toString() );
					} else
					{
						setToolTipText( null );
					}
				}
			});
			
			addMouseListener( new MouseAdapter() 
			{
				@Override
				public void mousePressed( MouseEvent e )
				{
					EventsHelper.dispatchMoseEventToParent( LoadUIChartAxis.this, e );
				}
			});
		}

		/**
		 * Returns true only when the axis is still in axisList and was created right-aligned. A
		 * removed axis returns false.
		 */
		public boolean isRightAligned() {
			int index = axisList.indexOf( this );
			if( index != -1 ) {
				if( align == ALIGN_RIGHT )
					return true;
			}
			return false;
		}
		
		public double getMaxValue() {
			return maxValue;
		}
		
		/**
		 * maxValue only grows, and smaller values are ignored; clear resets it to 1. A width
		 * change rebuilds the side panel; otherwise a repaint is enough.
		 */
		public void setMaxValue( double maxValue ) {
			if( maxValue > this.maxValue ) {
				this.maxValue = maxValue;
				if( calculateWidth() ) {
					updateAxisPanel( this );
				} else {
					repaint();
				}
			}
		}
		
		/**
		 * The caption is stored even when the value is unchanged. A new value can change the
		 * width, because the SLA icon may then collide with a label.
		 */
		public void setSLA( long value, String slaCaption )
		{
			this.slaCaption = slaCaption;
			if( value != this.sla )
			{
				this.sla = value;
				if( calculateWidth() ) {
					updateAxisPanel( this );
				} else {
					repaint();
				}
			}
		}
		
		public void setAxisName( String axisName ) {
			this.name = axisName;
			repaint();
		}
		
		/**
		 * Adds one "0" per digit of the integer part: 1234 steps through 1234, 123, 12 and 1 to
		 * give "0000". The width is that text plus one font height for the rotated name plus 15,
		 * plus the icon width when the SLA icon overlaps a label. Returns true only if the width
		 * changed.
		 */
		private boolean calculateWidth() {
			String text = "";
			for( double i = this.maxValue; i > 0; i = ( int )( i / 10 ) ) {
				text += "0";
			}
			FontMetrics fontMetrics = getFontMetrics( loadChart.getDefaultFont( 9 ) );
			int newWidth = fontMetrics.stringWidth( text ) + fontMetrics.getHeight() + 15;
			// The 34-pixel offset matches the plotting height used in paintComponent.
			if( slaOnText( getHeight() - 34 ) )
				newWidth += SLA_ICON.getIconWidth();
			
			if( newWidth != this.width ) {
				this.width = newWidth;
				Dimension dim = new Dimension( this.width, 100 );
				setPreferredSize( dim );
				setMinimumSize( dim );
				return true;
			}
			return false;
		}
		
		private JPanel getPanel() {
			return this;
		}
		
		public void clear() {
			this.maxValue = 1;
			if( calculateWidth() )
				updateAxisPanel( this );
			else
				repaint();
		}
		
		@Override
		public void paintComponent( Graphics g ) {
			Graphics2D g2d = ( Graphics2D )g;
			// turn on anti-aliasing
			g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
			
			g.setColor( getBackground() );
			g.fillRect( 0, 0, getWidth(), getHeight() );
			
			// The bottom 34 pixels are left out of the scale area.
			int h = this.getHeight() - 34;
			
			drawScale( g, getWidth(), h );
			drawAxisName( g, getWidth(), h );
			drawSLA( g, getWidth(), h );
		}
		
		private void drawScale( Graphics g, int width, int height ) {
			g.setFont( loadChart.getDefaultFont( 9 ) );
			int x = 0;
			int scaleWidth = 5;
			// Left axes draw their line at the right edge with ticks pointing left; right axes use
			// x 0 with ticks pointing right.
			if( align == ALIGN_LEFT ) {
				x = width - 1; 
				scaleWidth = -5;
			}
			
			g.setColor( Color.BLACK );
			g.drawLine( x, 1, x, height );
			int step = 1;
			// The step is maxValue divided by AXIS_STEP_COUNT, truncated and at least 1. Because
			// the step is whole, the top tick may land below maxValue; the 0.001 tolerance
			// includes maxValue when a step hits it.
			if( maxValue > LoadUIChart.AXIS_STEP_COUNT ) step = ( int )( maxValue / LoadUIChart.AXIS_STEP_COUNT );
			int h = height - 1;
			for (double aValue = 0; aValue < maxValue || Math.abs( aValue - maxValue ) < 0.001; aValue += step) {
				// Maps value 0 to the bottom and maxValue to y 1. For height 101, h is 100, so 50
				// out of a max of 100 gives y 51.
				double y = h - ( aValue * h / maxValue ) + 1;
				if( y < 0 ) y = 0;
				g.drawLine( x, ( int )y, x + scaleWidth, ( int )y );
				String text = Integer.valueOf( Double.valueOf(aValue).intValue() ).toString();
				int textWidth = g.getFontMetrics().stringWidth( text );
				int textHeight = g.getFontMetrics().getHeight() - 4;
				
				// Shifts the baseline down by half the text height to centre the label on its
				// tick.
				y += textHeight / 2;
				
				int textX;
				if( align == ALIGN_LEFT )
					textX = x + scaleWidth - 3 - textWidth;
				else
					textX = x + scaleWidth + 3;
				
				// Clamps the baseline so the top label is not cut off.
				if( y < textHeight )
					y = textHeight;
				
				g.drawString( text, textX, ( int )y );
			}
		}

		/**
		 * Undoes the rotation and translation in reverse order to restore the graphics transform.
		 */
		public void drawRotateText( Graphics2D g2d, double x, double y, int angle, String text )
		{
		    g2d.translate( ( float )x, ( float )y );
		    g2d.rotate( Math.toRadians( angle ) );
		    g2d.drawString( text, 0, 0 );
		    g2d.rotate( -Math.toRadians( angle ) );
		    g2d.translate( -( float )x, -( float )y );
		}
		
		private void drawAxisName( Graphics g, int width, int height ) {
			g.setFont( loadChart.getDefaultFont( 11 ) );
			
			int textWidth = g.getFontMetrics().stringWidth( name );
			int textHeight = g.getFontMetrics().getHeight() - 6;
			
			if( align == ALIGN_LEFT ) {
				// Centres the name, its 15-pixel swatch and a 5-pixel gap vertically. Left axes
				// measure from the bottom because their text reads upward at 270 degrees.
				int y = height - ( height - textWidth - 15 - 5 ) / 2;
				if( y > height )
					y = height;
				int x = 5;
				
				g.setColor( color );
				g.fillRect( x - 2, y - 15, textHeight, 15);
				g.setColor( Color.black );
				g.drawRect( x - 2, y - 15, textHeight, 15);
				drawRotateText( ( Graphics2D )g, x + textHeight - 1, y - 15 - 5, 270, name );
			} else {
				int y = ( height - textWidth - 15 - 5 ) / 2;
				if( y < 0 )
					y = 0;
				int x = width - 5 - textHeight;
				
				g.setColor( color );
				g.fillRect( x, y, textHeight, 15 );
				g.setColor( Color.black );
				g.drawRect( x, y, textHeight, 15 );
				drawRotateText( ( Graphics2D )g, x + 1, y + 15 + 5, 90, name );
			}
		}
		
		/**
		 * Uses the same tick positions as drawScale. It returns true when the SLA line lies within
		 * half a font height plus half the icon height of any tick.
		 */
		private boolean slaOnText( int height )
		{
			if( sla > 0 )
			{
				Double slaY = height - ( sla * height / maxValue );
				FontMetrics fontMetrics = this.getFontMetrics( loadChart.getDefaultFont( 9 ) );
				int diff = fontMetrics.getHeight() / 2 + SLA_ICON.getIconHeight() / 2;
				int step = 1;
				if( maxValue > LoadUIChart.AXIS_STEP_COUNT ) step = ( int )( maxValue / LoadUIChart.AXIS_STEP_COUNT );
				int h = height - 1;
				for (double aValue = 0; aValue < maxValue || Math.abs( aValue - maxValue ) < 0.001; aValue += step) {
					double y = h - ( aValue * h / maxValue ) + 1;
					if( y < 0 ) y = 0;
					if( Math.abs( slaY - y ) < diff )
						return true;
				}
			}
			return false;
		}
		
		private void drawSLA( Graphics g, int width, int height )
		{
			if( sla > 0 )
			{
				// Centres the icon vertically on the SLA value.
				Double y = height - ( sla * height / maxValue ) - SLA_ICON.getIconHeight() / 2;
				int delta = 0;
				// On overlap, the icon is moved sideways by the width of maxValue's digits plus 5,
				// past the labels.
				if( slaOnText( height ) )
				{
					String text = Integer.valueOf( Double.valueOf( maxValue ).intValue() ).toString();
					delta = g.getFontMetrics().stringWidth( text ) + 5;
				}
				int x;
				if( align == ALIGN_LEFT )
					x = width - SLA_ICON.getIconWidth() - 5 - delta;
				else
					x = 3 + delta;
				SLA_ICON.paintIcon( this, g, x, y.intValue() );
				// Records the drawn bounds so checkTooltip can hit-test the icon.
				slaRect.setBounds( x, y.intValue(), SLA_ICON.getIconWidth(), SLA_ICON.getIconHeight() );
			} else
			{
				slaRect.setBounds( 0, 0, 0, 0 );
			}
		}
	}
}
