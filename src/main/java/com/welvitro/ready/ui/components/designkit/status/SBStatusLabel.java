package com.welvitro.ready.ui.components.designkit.status;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A status text in the colour of its state; a high emphasis draws it framed.
 */
public class SBStatusLabel extends JLabel {
    public SBStatusLabel(String text, Icon icon, StatusState state, StatusEmphasis emphasis) {
        super(text, icon, LEADING);
        setForeground(state.color);
        if (emphasis == StatusEmphasis.HIGH) {
            setBorder(BorderFactory.createLineBorder(state.color));
        }
    }
}
