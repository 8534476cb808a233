// Stand-in for the functional-test platform's theme helper: the theme is light when
// the Swing look and feel paints its panels light.
package com.eviware.soapui.ui.common;

import javax.swing.UIManager;
import java.awt.Color;

public class ThemeUtils {
    public static boolean isLightTheme() {
        Color background = UIManager.getColor("Panel.background");
        return background == null || (background.getRed() + background.getGreen() + background.getBlue()) / 3 >= 128;
    }
}
