/*
 * Supplies wall-clock time as milliseconds since the epoch.
 */
package com.welvitro.ready.smartest.resource;

public class SystemTickTimeService implements TimeService {
    @Override
    public long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
