/*
 * Stand-in for ExoMedia 3's OnPreparedListener, which no registry serves (see EMAudioPlayer).
 */
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {

    /**
     * Called when the source is ready to play.
     */
    void onPrepared();
}
