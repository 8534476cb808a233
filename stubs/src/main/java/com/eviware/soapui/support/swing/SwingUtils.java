// Stand-in for the functional-test platform's Swing helpers (no part holds the platform).
package com.eviware.soapui.support.swing;

import java.awt.Window;

public class SwingUtils {
    /** Closes the windows and ends the program with the code. */
    public static void exit(int code) {
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
        System.exit(code);
    }
}
