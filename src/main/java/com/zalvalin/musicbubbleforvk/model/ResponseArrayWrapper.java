/*
 * Generic holder whose response field is a list of T.
 */
package com.zalvalin.musicbubbleforvk.model;

import java.util.ArrayList;

public class ResponseArrayWrapper<T> {

    private ArrayList<T> response;

    public ArrayList<T> getResponse() {
        return response;
    }

}
