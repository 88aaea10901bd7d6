/*
 * Has two methods, so it cannot be written as a lambda.
 */
package com.caltelin.driverapp.common.network;

/**
 * Result of a request: the data on success, or a message to show on failure.
 */
public interface OnResponseListener<T> {

    void onSuccess(T data);

    void onFailure(String errorMessage);
}
