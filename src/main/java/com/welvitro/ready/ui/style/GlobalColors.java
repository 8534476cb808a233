package com.welvitro.ready.ui.style;

import java.awt.Color;

/**
 * The named colours of the application's palette.
 */
public class GlobalColors {
    public static final Color BLACK_EARTH = new Color(0x2B, 0x2B, 0x2B);
    public static final Color CONCRETE = new Color(0xF2, 0xF2, 0xF2);
    public static final Color PARADISE_BEACH_WATER = new Color(0x6F, 0xC8, 0xE0);
}
