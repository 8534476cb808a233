package com.welvitro.ready.dashboard.tiles;

import javafx.util.StringConverter;

/**
 * Tick labels of count axes: whole numbers only, fractional ticks stay unlabelled.
 */
public class IntegerStringConverter extends StringConverter<Number> {

    @Override
    public String toString(Number number) {
        return number.doubleValue() == Math.rint(number.doubleValue()) ? String.valueOf(number.longValue()) : "";
    }

    @Override
    public Number fromString(String string) {
        return Long.valueOf(string);
    }
}
