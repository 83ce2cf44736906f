/*
 * Empty event class carrying no data, so only its type identifies it.
 */
package com.zalvalin.musicbubbleforvk.model;

public class UserLoggedEvent {

    public UserLoggedEvent() {
    }
}
