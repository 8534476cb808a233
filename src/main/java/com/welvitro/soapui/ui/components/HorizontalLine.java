package com.welvitro.soapui.ui.components;

import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A one-pixel line across its container.
 */
public class HorizontalLine extends JPanel {
    public HorizontalLine() {
        setBackground(GlobalStyles.Common.HORIZONTAL_LINE_COLOR);
        setPreferredSize(new Dimension(1, 1));
        setMaximumSize(new Dimension(Integer.MAX_VALUE, 1));
        setAlignmentX(JComponent.LEFT_ALIGNMENT);
    }
}
