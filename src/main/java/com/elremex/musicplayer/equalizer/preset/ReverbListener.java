/*
 * Receives the index of the tapped reverb row.
 */
package com.elremex.musicplayer.equalizer.preset;

public interface ReverbListener {

    public void onReverbClick(int position);
}
