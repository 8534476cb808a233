package com.welvitro.ready.recipe;

/**
 * A recipe that can't be read or turned into a project.
 */
public class ParseException extends Exception {
    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
