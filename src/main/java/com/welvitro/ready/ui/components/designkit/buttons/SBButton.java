package com.welvitro.ready.ui.components.designkit.buttons;

import javax.swing.JButton;

/**
 * A design-kit button: primary buttons are filled, secondary ones outlined, icon buttons bare.
 */
public class SBButton extends JButton {
}
