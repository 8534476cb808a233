package com.welvitro.ready.license.ui.views;

import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.swing.style.JPanelStyle;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.LayoutManager;

import net.miginfocom.swing.MigLayout;

/**
 * Styles used by License Management UI components
 */
public class LicenseStyles {
	/**
	 * Creates a layout with 3 rows
	 * <ol>
	 *     <li>Header with height defined by components in it</li>
	 *     <li>Main contents growing to fill the available space</li>
	 *     <li>Footer with contents determining the height is pushed 'south'</li>
	 * </ol>
	 *
	 * @return MigLayout configured to create a panel with header contents, growing main contents, and footer pushed down
	 */
	public static LayoutManager dialogWithHeaderLayout() {
		// Insets are zero on every side. The first row sizes to its content, the middle row takes
		// all spare height, and the push gap keeps the last row at the bottom edge.
		return new MigLayout("wrap", "0[grow, fill]0", "0[]0[grow, fill]push[]0");
	}

	/**
	 * Creates a layout with 1 growing and filling row
	 *
	 * @return A simple MigLayout to grow/fill existing content
	 */
	public static LayoutManager growFillHideLayout() {
		// hidemode 3 makes invisible components take no space and drops their gaps, so hiding a
		// child collapses its row.
		return new MigLayout("hidemode 3, wrap", "0[grow, fill]0", "0[grow, fill]0");
	}

	/**
	 * A style for a panel containing main contents and keeping the footer (buttons) at the 'south'
	 */
	public static class PanelWithFooterStyle extends JPanelStyle {
		public PanelWithFooterStyle() {
			// Main content grows, and the push gap holds the footer row at the bottom even when
			// the content is short.
			layout = new MigLayout("hidemode 3, wrap", "0[grow, fill]0", "0[grow, fill]push[]0");
		}
	}

	/**
	 * A panel with a header and main contents
	 */
	public static class PanelWithHeaderStyle extends JPanelStyle {
		private static final String LAYOUT_CONSTRAINTS = "hidemode 3, wrap";
		private static final String COLUMN_CONSTRAINTS = "0[grow, fill]0";
		/**
		 * The placeholder is the gap between the header row and the content row; a row gap of 8
		 * gives "0[]8[grow, fill]0".
		 */
		private static final String ROW_CONSTRAINTS_GAP_S = "0[]%s[grow, fill]0";

		public PanelWithHeaderStyle() {
			// Same as a row gap of 0.
			layout = new MigLayout(LAYOUT_CONSTRAINTS, COLUMN_CONSTRAINTS, String.format(ROW_CONSTRAINTS_GAP_S, 0));
		}

		public PanelWithHeaderStyle(int rowGap) {
			layout = new MigLayout(LAYOUT_CONSTRAINTS, COLUMN_CONSTRAINTS, String.format(ROW_CONSTRAINTS_GAP_S, rowGap));
		}
	}

	public static class ContentPanelStyle extends JPanelStyle {
		private static final String LAYOUT_CONSTRAINTS = "hidemode 3, wrap";
		/**
		 * The same border width is used on both sides; 8 gives "8[grow, fill]8".
		 */
		private static final String COLUMN_CONSTRAINTS_BORDER_S = "%s[grow, fill]%s";
		private static final String ROW_CONSTRAINTS_BORDER_S = "%s[grow, fill]%s";

		public ContentPanelStyle() {
			this(0);
		}

		public ContentPanelStyle(int borderWidth) {
			layout = new MigLayout(LAYOUT_CONSTRAINTS,
					String.format(COLUMN_CONSTRAINTS_BORDER_S, borderWidth, borderWidth),
					String.format(ROW_CONSTRAINTS_BORDER_S, borderWidth, borderWidth));
		}
	}

	public static class TwoRowsContentPanelStyle extends JPanelStyle {
		public TwoRowsContentPanelStyle() {
			// Equal grow weights of 50 split spare height evenly between the two rows.
			layout = new MigLayout("hidemode 3, wrap", "8[grow, fill]8", "8[grow 50, fill]8[grow 50, fill]8");
		}
	}

	public static class LicensePropertiesPanelStyle extends JPanelStyle {
		public LicensePropertiesPanelStyle() {
			// Two columns hold label/value pairs with 16 between them, so every second component
			// starts a new row.
			layout = new MigLayout("wrap 2", "8[]16[]8", "8[]8[]0");
			constraints = "pushy, growy";
			background = GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR;
		}
	}

	public static class LeftButtonsPanelStyle extends JPanelStyle {
		public LeftButtonsPanelStyle() {
			layout = new FlowLayout(FlowLayout.LEFT, 8, 0);
			border = createTopLineBorder(8, 0, 8, 8);
			background = GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR;
		}
	}

	public static class BottomPanelStyle extends JPanelStyle {
		public BottomPanelStyle() {
			// The push gap drives the second cell to the right edge.
			layout = new MigLayout("", "0[]push[]0", "0[]0");
			border = createTopLineBorder(12, 20, 12, 12);
			background = GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR;
		}
	}

	public static class RightButtonsPanelStyle extends JPanelStyle {
		public RightButtonsPanelStyle() {
			layout = new FlowLayout(FlowLayout.RIGHT, 8, 0);
			border = createTopLineBorder(8, 8, 8, 0);
			background = GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR;
		}
	}

	public static class NotificationPanelStyle extends JPanelStyle {
		public NotificationPanelStyle() {
			// The active background colour is read once, when the style is built.
			this(GlobalStyles.getActiveBackgroundColor());
		}

		public NotificationPanelStyle(Color backgroundColor) {
			layout = new FlowLayout(FlowLayout.CENTER);
			constraints = "gap 8 8 8 8, grow";
			background = backgroundColor;
			border = createEnclosedLineBorder(8, 0, 8, 0);
		}
	}

	public static class DescriptionPanelStyle extends JPanelStyle {
		public DescriptionPanelStyle() {
			// The first column takes the spare width, and the push gap keeps the last two cells at
			// the right.
			layout = new MigLayout("", "0[grow, fill]push[]0[]0", "0[center]0");
			border = createBottomLineBorder(8, 8, 8, 8);
			background = GlobalStyles.DescriptionPanel.BACKGROUND_COLOR;
		}
	}
}
