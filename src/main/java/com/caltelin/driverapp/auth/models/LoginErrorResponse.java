/*
 * Gson model of a refused login's body. Only "error_description" is mapped, so the "error" code is
 * dropped when read, and the getter returns null when the server sends no description.
 */
package com.caltelin.driverapp.auth.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The OAuth error body of a refused login: {"error": "...", "error_description": "..."}. Only the
 * description is shown.
 */
public class LoginErrorResponse implements Serializable {

    @SerializedName("error_description")
    @Expose
    private String errorDescription;

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }
}
