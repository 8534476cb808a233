package com.welvitro.ready.core;

import org.apache.log4j.Logger;

/**
 * The application's error log.
 */
public class Logging {
    private static final Logger errorLog = Logger.getLogger("readyapi.errorlog");

    public static Logger getErrorLog() {
        return errorLog;
    }

    public static void logError(Throwable e) {
        logError(e, null);
    }

    public static void logError(Throwable e, String message) {
        errorLog.error(message != null ? message : String.valueOf(e), e);
    }
}
