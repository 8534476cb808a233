package com.welvitro.ready.util;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/**
 * Scales pixel sizes to the screen's resolution (96 dpi is scale 1).
 */
public class ScreenHelper {
    private static final double scale = readScale();

    private static double readScale() {
        if (GraphicsEnvironment.isHeadless()) {
            return 1.0;
        }
        return Math.max(1.0, Toolkit.getDefaultToolkit().getScreenResolution() / 96.0);
    }

    public static int getScaledValue(int value) {
        return (int) Math.round(value * scale);
    }

    public static Dimension getScaledDimension(int width, int height) {
        return new Dimension(getScaledValue(width), getScaledValue(height));
    }
}
