package com.welvitro.ready.core;

import com.eviware.soapui.SoapUI;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * The shared pool for background work (the same pool as SoapUI.getThreadPool()).
 */
public class ThreadPools {
    public static ThreadPoolExecutor getThreadPool() {
        return SoapUI.getThreadPool();
    }
}
