package com.welvitro.looknfeel;

import com.eviware.soapui.ui.common.ThemeUtils;

/**
 * The look-and-feel settings of the program: the theme in use, light or dark.
 */
public class ReadyApiFlatlafConfig {
    public enum Theme {
        LIGHT("light"), DARK("dark");

        private final String imagePathSuffix;

        Theme(String imagePathSuffix) {
            this.imagePathSuffix = imagePathSuffix;
        }

        /** The suffix of the theme's images and pages, e.g. {@code page-dark.html}. */
        public String getImagePathSuffix() {
            return imagePathSuffix;
        }
    }

    public static Theme getTheme() {
        return ThemeUtils.isLightTheme() ? Theme.LIGHT : Theme.DARK;
    }
}
