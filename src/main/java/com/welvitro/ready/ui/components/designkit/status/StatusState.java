package com.welvitro.ready.ui.components.designkit.status;

import java.awt.Color;

public enum StatusState {
    PENDING(new Color(0xE0, 0x8A, 0x00)),
    ERROR(new Color(0xD0, 0x2B, 0x2B));

    final Color color;

    StatusState(Color color) {
        this.color = color;
    }
}
