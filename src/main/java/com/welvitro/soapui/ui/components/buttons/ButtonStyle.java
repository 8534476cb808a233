package com.welvitro.soapui.ui.components.buttons;

/**
 * The looks a built button can take: the buttons at the foot of a modal dialog, or the smaller
 * ones beside preference fields.
 */
public enum ButtonStyle {
    MODAL_DIALOG, PREFERENCE
}
