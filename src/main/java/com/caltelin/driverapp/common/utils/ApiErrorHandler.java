/*
 * Maps an exception to a fixed message by its type, and otherwise falls back to the exception's
 * own message.
 */
package com.caltelin.driverapp.common.utils;

import org.json.JSONException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import com.google.gson.JsonParseException;

/**
 * Turns an exception from an API call into a message the driver can read.
 */
public class ApiErrorHandler {

    /**
     * Only static methods; never instantiated.
     */
    private ApiErrorHandler() {
    }

    /**
     * The order of the checks matters: SocketTimeoutException, UnknownHostException and
     * ConnectException are all IOExceptions, so they must be tested before the general IOException
     * branch or they would get its message.
     */
    public static String getErrorMessage(Exception exception) {
        if (exception instanceof SocketTimeoutException) {
            return "The server took too long to respond. Please try again.";
        } else if (exception instanceof UnknownHostException || exception instanceof ConnectException) {
            return "Unable to reach the server. Please check your internet connection.";
        } else if (exception instanceof IOException) {
            return "A network error occurred. Please try again.";
        } else if (exception instanceof JSONException || exception instanceof JsonParseException) {
            return "The server sent an unexpected response.";
        }
        // Other exceptions, e.g. an ApiException built from an error response, carry their own
        // message.
        String message = exception == null ? null : exception.getMessage();
        // A null exception, or one with a null or empty message, gives "Something went wrong!".
        return StringUtils.isNullOrEmpty(message) ? "Something went wrong!" : message;
    }
}
