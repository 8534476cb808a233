package com.welvitro.ready.ui.components.designkit.status;

public enum StatusEmphasis {
    LOW,
    HIGH
}
