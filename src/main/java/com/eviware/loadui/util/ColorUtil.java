/*
 * Supplies a fixed palette of colors indexed from zero, with random colors past its end, and
 * builds small round icons filled with a given color. getDefaultColor reads the private palette
 * array, whose order is not the declaration order of the constants, and getColorIcon wraps a color
 * in a private Icon that draws a black disc with the color inset by one pixel.
 */
package com.eviware.loadui.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

public class ColorUtil
{
	public static final Color BLUE_COLOR = new Color( 0, 162, 232 );
	public static final Color GREEN_COLOR = new Color( 34, 177, 76 );
	public static final Color DARK_RED_COLOR = new Color( 180, 0, 0 );
	public static final Color GRAY_COLOR = new Color( 127, 127, 127 );
	public static final Color ORANGE_COLOR = new Color( 255, 127, 39 );
	public static final Color PURPLE_COLOR = new Color( 163, 73, 164 );
	public static final Color BROWN_COLOR = new Color( 185, 122, 87 );
	public static final Color LIGHT_BLUE_COLOR = new Color( 173, 216, 230 );
	public static final Color BLACK_COLOR = new Color( 0, 0, 0 );

	public static final Color REVENDER_COLOR = new Color( 200, 191, 231 );
	public static final Color RED_COLOR = new Color( 237, 28, 36 );
	public static final Color YELLOW_COLOR = new Color( 255, 201, 14 );
	public static final Color LIME_COLOR = new Color( 181, 230, 29 );
	public static final Color LIGHT_TURQUOISE_COLOR = new Color( 153, 217, 234 );
	public static final Color INDIGO_COLOR = new Color( 63, 72, 204 );
	public static final Color CORAL_COLOR = new Color( 255, 127, 80 );
	public static final Color SIDLE_BROWN_COLOR = new Color( 139, 69, 19 );
	public static final Color CADET_BLUE_COLOR = new Color( 95, 158, 160 );

	public static final Color DARK_VIOLET_COLOR = new Color( 148, 0, 211 );
	public static final Color MAGENTA_COLOR = new Color( 254, 0, 254 );
	public static final Color PALE_VIOLET_RED_COLOR = new Color( 219, 112, 147 );
	public static final Color OLIVE_COLOR = new Color( 128, 128, 0 );

	/**
	 * Order sets the index: 12 is INDIGO, 13 CORAL, 14 LIME, 15 SIDLE_BROWN, 16 LIGHT_TURQUOISE,
	 * unlike the order the constants are declared in; the 22 entries cover indexes 0 to 21.
	 */
	private static final Color[] defaultColors = { BLUE_COLOR, GREEN_COLOR, DARK_RED_COLOR, GRAY_COLOR,
			ORANGE_COLOR, PURPLE_COLOR, BROWN_COLOR, LIGHT_BLUE_COLOR, BLACK_COLOR, REVENDER_COLOR, RED_COLOR,
			YELLOW_COLOR, INDIGO_COLOR, CORAL_COLOR, LIME_COLOR, SIDLE_BROWN_COLOR, LIGHT_TURQUOISE_COLOR,
			CADET_BLUE_COLOR, DARK_VIOLET_COLOR, MAGENTA_COLOR, PALE_VIOLET_RED_COLOR, OLIVE_COLOR
	};

	public static Color getDefaultColor( int colorIndex )
	{
		// Only the upper bound is checked: index 0 gives BLUE_COLOR, 21 gives OLIVE_COLOR, 22 or
		// more gives a random color, and a negative index throws ArrayIndexOutOfBoundsException.
		if( colorIndex < defaultColors.length )
		{
			return defaultColors[colorIndex];
		}
		else
		{
			// Beyond the predefined palette, fall back to a random color
			Double r = Math.random() * 255;
			Double g = Math.random() * 255;
			Double b = Math.random() * 255;

			// Each channel is Math.random() times 255, cut down by intValue to 0 through 254, so
			// 255 never appears and two calls with the same index past the palette give different
			// colors.
			return new Color( r.intValue(), g.intValue(), b.intValue() );
		}
	}

	/**
	 * Fixed-size icon that paints its color as a filled circle with a black rim; it keeps the
	 * color given at construction.
	 */
	private static class ColorIcon implements Icon
	{
		private Color color;
		/**
		 * Width and height both report this value, so the icon takes a 14 by 14 square.
		 */
		private int iconSize = 14;

		public ColorIcon( Color color )
		{
			this.color = color;
		}

		@Override
		public void paintIcon( Component c, Graphics g, int x, int y )
		{
			// The cast needs a Graphics2D; antialiasing smooths the edges of both ovals.
			Graphics2D g2d = ( Graphics2D )g;
			g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );

			// Black outline with the color filled inside
			g2d.setColor( Color.BLACK );
			// The outer disc fills the full 14 pixel square; the inner one starts one pixel in and
			// is 12 pixels wide, leaving a one pixel black ring.
			g2d.fillOval( x, y, iconSize, iconSize );

			g2d.setColor( color );
			g2d.fillOval( x + 1, y + 1, iconSize - 2, iconSize - 2 );
		}

		@Override
		public int getIconWidth()
		{
			return iconSize;
		}

		@Override
		public int getIconHeight()
		{
			return iconSize;
		}
	}

	public static Icon getColorIcon( Color color )
	{
		// Each call builds a new icon.
		return new ColorIcon( color );
	}
}
