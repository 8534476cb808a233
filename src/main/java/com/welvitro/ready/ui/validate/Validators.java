package com.welvitro.ready.ui.validate;

/**
 * Provisional (desktop area), with the members the dashboard calls.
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
}
