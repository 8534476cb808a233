package com.welvitro.ready.ui.components.designkit.labels;

import javax.swing.JTextArea;

/**
 * A label whose text wraps over several lines: a read-only text area without border or background.
 */
public class SBMultilineLabel extends JTextArea {
    public SBMultilineLabel(String text) {
        super(text);
        setEditable(false);
        setOpaque(false);
        setBorder(null);
        setLineWrap(true);
        setWrapStyleWord(true);
    }
}
