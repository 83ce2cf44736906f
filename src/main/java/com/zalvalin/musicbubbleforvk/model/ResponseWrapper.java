/*
 * Generic holder that yields a single T from its response field.
 */
package com.zalvalin.musicbubbleforvk.model;

public class ResponseWrapper<T> {

    private T response;

    public T getResponse() {
        return response;
    }

}
