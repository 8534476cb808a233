package com.welvitro.soapui.ui.components;

import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Font;

/**
 * The application's fonts, as GlobalStyles.Fonts makes them.
 */
public class FontFactory {
    public static Font createRegular(int size) {
        return GlobalStyles.Fonts.createRegular(size);
    }

    public static Font createSemibold(int size) {
        return GlobalStyles.Fonts.createSemibold(size);
    }
}
