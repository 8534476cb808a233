package com.welvitro.ready.core;

import com.eviware.soapui.SoapUI;

import java.util.concurrent.ExecutorService;

/**
 * The shared pool for background work (the same pool as SoapUI.getThreadPool()).
 */
public class ThreadPools {
    public static ExecutorService getThreadPool() {
        return SoapUI.getThreadPool();
    }
}
