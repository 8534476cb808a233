package com.welvitro.servicev.core.model;

/**
 * Outcome of a deployment: the value it produced or the exception that stopped it.
 */
public class DeployResponse<T> {

    private final T value;
    private final Exception exception;

    private DeployResponse(T value, Exception exception) {
        this.value = value;
        this.exception = exception;
    }

    public static <T> DeployResponse<T> success(T value) {
        return new DeployResponse<>(value, null);
    }

    public static <T> DeployResponse<T> failure(Exception exception) {
        return new DeployResponse<>(null, exception);
    }

    public T getValue() {
        return value;
    }

    public Exception getException() {
        return exception;
    }
}
