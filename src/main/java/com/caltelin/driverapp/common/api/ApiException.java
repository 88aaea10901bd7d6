/*
 * Wraps a non-2xx Retrofit response in a checked exception. The message uses only the status code
 * and reason phrase, never the body.
 */
package com.caltelin.driverapp.common.api;

import retrofit2.Response;

/**
 * A reply outside 2xx, turned into an exception so it can travel in an error Result. The message
 * names the HTTP code and reason, e.g. "HTTP 401 Unauthorized".
 */
public class ApiException extends Exception {

    public ApiException(Response<?> response) {
        super("HTTP " + response.code() + " " + response.message());
    }
}
