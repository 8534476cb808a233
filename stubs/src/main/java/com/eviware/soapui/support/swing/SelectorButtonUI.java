// Stand-in for the functional-test platform's look of a selector button: the button's text and
// icon, and a second icon (such as a drop-down arrow) at its right edge (no part holds the platform).
package com.eviware.soapui.support.swing;

import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

public class SelectorButtonUI extends BasicButtonUI {
    private Icon secondIcon;
    private Icon secondDisabledIcon;
    private Icon secondHoveredIcon;
    private boolean hovered;

    public void setSecondIcon(Icon icon) {
        secondIcon = icon;
    }

    public void setSecondDisabledIcon(Icon icon) {
        secondDisabledIcon = icon;
    }

    public void setSecondHoveredIcon(Icon icon) {
        secondHoveredIcon = icon;
    }

    public void setHovered(boolean hovered) {
        this.hovered = hovered;
    }

    /** The gap that puts the button's icon at its right edge, after the text. */
    public int getMaxIconTextGap(AbstractButton button) {
        Insets insets = button.getInsets();
        int textWidth = button.getFontMetrics(button.getFont()).stringWidth(button.getText() == null ? "" : button.getText());
        int iconWidth = button.getIcon() == null ? 0 : button.getIcon().getIconWidth();
        int secondWidth = secondIcon == null ? 0 : secondIcon.getIconWidth();
        return Math.max(0, button.getWidth() - insets.left - insets.right - textWidth - iconWidth - secondWidth);
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        super.paint(g, c);
        AbstractButton button = (AbstractButton) c;
        Icon icon = !button.isEnabled() ? secondDisabledIcon
                : hovered && secondHoveredIcon != null ? secondHoveredIcon : secondIcon;
        if (icon != null) {
            Insets insets = button.getInsets();
            icon.paintIcon(c, g, c.getWidth() - insets.right - icon.getIconWidth(), (c.getHeight() - icon.getIconHeight()) / 2);
        }
    }
}
