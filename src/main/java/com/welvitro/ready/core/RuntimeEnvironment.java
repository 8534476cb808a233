package com.welvitro.ready.core;

import com.eviware.soapui.SoapUI;

import java.awt.GraphicsEnvironment;

/**
 * Tells how the program runs: from the command line or with a screen.
 */
public class RuntimeEnvironment {
    public static boolean isCommandLine() {
        return SoapUI.isCommandLine();
    }

    public static boolean usingGraphicalEnvironment() {
        return !isCommandLine() && !GraphicsEnvironment.isHeadless();
    }
}
