/*
 * Turns system volume-change broadcasts into callbacks. On each one it reads the current music
 * stream volume from AudioManager and passes that level to every registered VolumeListener, in the
 * order they were added. Listeners are held in a plain list that addListener and removeListener
 * manage.
 */
package com.elremex.musicplayer.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

public class MyVolumeReceiver extends BroadcastReceiver {

    AudioManager audioManager;
    /**
     * Duplicates are allowed, so a listener added twice is called twice, and removeListener drops
     * only its first copy.
     */
    private List<VolumeListener> listeners = new ArrayList<>();

    public MyVolumeReceiver(Context context) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
            // The broadcast's own extras are not read. The music stream level is queried fresh, so
            // it is reported even when the change was to another stream.
            int streamMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onVolumeChanged(streamMusicVolume);
            }
        }
    }

    public void addListener(VolumeListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(VolumeListener listener) {
        this.listeners.remove(listener);
    }

    public interface VolumeListener {
        void onVolumeChanged(int volume);
    }
}
