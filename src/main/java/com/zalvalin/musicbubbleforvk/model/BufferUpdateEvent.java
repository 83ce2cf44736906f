package com.zalvalin.musicbubbleforvk.model;

/**
 * Posted on the event bus with how much of the current track is buffered, in percent.
 */
public class BufferUpdateEvent {

    /**
     * Has no setter, so one posted event can be shared by all subscribers.
     */
    private int progress;

    public BufferUpdateEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
