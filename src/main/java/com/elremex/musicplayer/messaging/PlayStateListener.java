/*
 * Optional callback a PlayerListener can also implement to receive play-state change events.
 */
package com.elremex.musicplayer.messaging;

public interface PlayStateListener {
    void onPlayStateChanged();
}
