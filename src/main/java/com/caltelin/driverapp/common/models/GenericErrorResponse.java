/*
 * Gson model of an API error body; presenters parse errorBody into it to get a message to show or
 * log.
 */
package com.caltelin.driverapp.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The error body of the platform API: {"message": "..."}. "Message" is read as well.
 */
public class GenericErrorResponse implements Serializable {

    @SerializedName(value = "message", alternate = {"Message"})
    @Expose
    private String message;

    /**
     * Null when the body has neither key.
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
