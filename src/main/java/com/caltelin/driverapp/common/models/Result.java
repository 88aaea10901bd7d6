/*
 * Immutable holder of a status and a payload, built only through the three factories. Each state
 * fills just its own field: data for SUCCESS, error for ERROR, and nothing for LOADING.
 */
package com.caltelin.driverapp.common.models;

/**
 * The outcome of a background request, handed from a worker thread to the UI: LOADING while it
 * runs, then SUCCESS with its data or ERROR with the exception that ended it.
 */
public class Result<T> {

    public enum Status {
        LOADING,
        SUCCESS,
        ERROR
    }

    private final Status status;
    private final T data;
    private final Exception error;

    private Result(Status status, T data, Exception error) {
        this.status = status;
        this.data = data;
        this.error = error;
    }

    /**
     * The data may be null, and isSuccess still returns true.
     */
    public static <T> Result<T> success(T data) {
        return new Result<>(Status.SUCCESS, data, null);
    }

    public static <T> Result<T> error(Exception error) {
        return new Result<>(Status.ERROR, null, error);
    }

    public static <T> Result<T> loading() {
        return new Result<>(Status.LOADING, null, null);
    }

    public Status getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return status == Status.SUCCESS;
    }

    /**
     * Null for LOADING and ERROR, so check the status first.
     */
    public T getData() {
        return data;
    }

    /**
     * The message of the exception an ERROR carries; null for the other states.
     */
    public String getErrorMessage() {
        // An ERROR whose exception has no message also returns null here, so null alone does not
        // mean the state is not ERROR.
        return error == null ? null : error.getMessage();
    }
}
