package com.welvitro.ready.ui.components.designkit.buttons;

public enum ButtonSize {
    SMALL(11),
    MEDIUM(12);

    final int fontSize;

    ButtonSize(int fontSize) {
        this.fontSize = fontSize;
    }
}
