package com.welvitro.ready.core.utils;

import java.util.concurrent.TimeUnit;

/**
 * An amount of time in a given unit.
 */
public class TimeSpan {
    private final long amount;
    private final TimeUnit unit;

    public TimeSpan(long amount, TimeUnit unit) {
        this.amount = amount;
        this.unit = unit;
    }

    public long toMilliseconds() {
        return unit.toMillis(amount);
    }
}
