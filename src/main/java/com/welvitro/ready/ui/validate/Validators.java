package com.welvitro.ready.ui.validate;

/**
 * The members that the dashboard and the load screens call.
 */
public class Validators {
    /**
     * A whole number from 1 to 65535.
     */
    public static boolean validPort(String value) {
        try {
            int port = Integer.parseInt(value.trim());
            return port > 0 && port <= 65535;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    /**
     * A whole number that fits a long.
     */
    public static boolean validLong(Object value) {
        try {
            Long.parseLong(String.valueOf(value).trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * A number above zero.
     */
    public static boolean positive(Object value) {
        try {
            return Double.parseDouble(String.valueOf(value).trim()) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
