package com.welvitro.ready.core;

import java.awt.GraphicsEnvironment;

/**
 * Tells how the program runs: from the command line or with a screen.
 */
public class RuntimeEnvironment {
    public static final String COMMAND_LINE_PROPERTY = "soapui.commandline";

    public static boolean isCommandLine() {
        return Boolean.getBoolean(COMMAND_LINE_PROPERTY);
    }

    public static void setCommandLine(boolean commandLine) {
        System.setProperty(COMMAND_LINE_PROPERTY, String.valueOf(commandLine));
    }

    public static boolean usingGraphicalEnvironment() {
        return !isCommandLine() && !GraphicsEnvironment.isHeadless();
    }
}
