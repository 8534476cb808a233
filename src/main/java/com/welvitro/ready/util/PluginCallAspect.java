package com.welvitro.ready.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Code that must run around each call into a plug-in, e.g. to switch a library licence off while
 * the plug-in runs.
 */
public class PluginCallAspect {
    static final List<Runnable> beforePluginCall = new CopyOnWriteArrayList<>();
    static final List<Runnable> afterPluginCall = new CopyOnWriteArrayList<>();

    public static void runBeforePluginCall(Runnable runnable) {
        beforePluginCall.add(runnable);
    }

    public static void runAfterPluginCall(Runnable runnable) {
        afterPluginCall.add(runnable);
    }
}
