/*
 * Holds an authentication outcome; success means no error was given, otherwise getAuthError
 * returns it.
 */
package com.zalvalin.musicbubbleforvk.model;

public class AuthResult {

    private Error error;

    public AuthResult(Error error) {
        this.error = error;
    }

    public AuthResult() {
        this.error = null;
    }

    public Error getAuthError() {
        return error;
    }

    public boolean isSuccess() {
        return error == null;
    }
}
