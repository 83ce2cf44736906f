/*
 * Empty EventBus event; on it AudioFragment hides its player and clears the playing mark.
 */
package com.zalvalin.musicbubbleforvk.model;

public class PlayerDestroyedEvent {

    public PlayerDestroyedEvent() {
    }
}
