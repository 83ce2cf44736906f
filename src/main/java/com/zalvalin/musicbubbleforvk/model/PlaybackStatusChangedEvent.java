/*
 * Empty EventBus event; on receipt AudioFragment rereads playback state from Player.
 */
package com.zalvalin.musicbubbleforvk.model;

public class PlaybackStatusChangedEvent {
}
