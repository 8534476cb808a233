package com.welvitro.ready.core;

import com.eviware.soapui.SoapUI;

import org.apache.log4j.Logger;

/**
 * The application's error log (the SoapUI log).
 */
public class Logging {
    public static Logger getErrorLog() {
        return SoapUI.log;
    }

    public static void logError(Throwable e) {
        SoapUI.logError(e);
    }

    public static void logError(Throwable e, String message) {
        SoapUI.logError(e, message);
    }
}
