package com.welvitro.ready.ui.components.designkit.labels;

public enum LabelSize {
    H4(16),
    H6(13),
    LARGE(14),
    SMALL(11);

    final int fontSize;

    LabelSize(int fontSize) {
        this.fontSize = fontSize;
    }
}
