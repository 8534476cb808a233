/*
 * Checked exception that carries only a message; installFloatingLicense() declares it.
 */
package com.welvitro.ready.license.exception;

public class ExpireDateNotSetException extends Exception {
    public ExpireDateNotSetException(String s) {
        super(s);
    }
}
