/*
 * Stand-in for ExoMedia 3's OnCompletionListener, which no registry serves (see EMAudioPlayer).
 */
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {

    /**
     * Called when the source has played to its end.
     */
    void onCompletion();
}
