package com.welvitro.ready.core;

/**
 * Provisional copy for the database area: only the members it calls.
 */
public class Core {
    public static boolean isDashboardEnabled() {
        return true;
    }
}
