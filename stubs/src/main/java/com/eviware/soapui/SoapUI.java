// Stand-in for the functional-test platform's static facade (no part holds the platform).
// Provisional copy for the database area: only the members it calls.
package com.eviware.soapui;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoapUI {
    private static final Logger log = LoggerFactory.getLogger(SoapUI.class);
    private static final ExecutorService threadPool = Executors.newCachedThreadPool();
    private static volatile Object soapUICore;

    public static Object getSoapUICore() {
        return soapUICore;
    }

    public static ExecutorService getThreadPool() {
        return threadPool;
    }

    public static void logError(Throwable e) {
        logError(e, null);
    }

    public static void logError(Throwable e, String message) {
        log.error(message != null ? message : String.valueOf(e), e);
    }
}
