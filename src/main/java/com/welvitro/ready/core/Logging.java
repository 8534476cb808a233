package com.welvitro.ready.core;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.support.log.TabbedLog4JMonitor;

import org.apache.log4j.Logger;

/**
 * The application's error log (the SoapUI log).
 */
public class Logging {
    public static Logger getErrorLog() {
        return SoapUI.log;
    }

    /**
     * Adds the application's own log to the monitor: the tab for the events that no other tab takes.
     */
    public static void initLogMonitor(boolean isDefault, String title, TabbedLog4JMonitor monitor) {
        monitor.addLogArea(title, "", isDefault, false);
    }

    public static void logError(Throwable e) {
        SoapUI.logError(e);
    }

    public static void logError(Throwable e, String message) {
        SoapUI.logError(e, message);
    }
}
