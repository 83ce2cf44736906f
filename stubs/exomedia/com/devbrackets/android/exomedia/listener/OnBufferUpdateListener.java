/*
 * Stand-in for ExoMedia 3's OnBufferUpdateListener, which no registry serves (see EMAudioPlayer).
 */
package com.devbrackets.android.exomedia.listener;

public interface OnBufferUpdateListener {

    /**
     * Called with how much of the source is buffered, in percent.
     */
    void onBufferingUpdate(int percent);
}
