// Stand-in for the functional-test platform's dialog colours (no part holds the platform).
package com.eviware.soapui.ui.readydialog.support;

import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;

public class ReadyApiStyles {
    public static class Colors {
        public static final Color BORDER = GlobalStyles.defaultBorderColor();
    }
}
