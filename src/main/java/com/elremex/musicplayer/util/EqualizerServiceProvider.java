/*
 * Holds the IAudioManager of the bound EqualizerService for the screens that use it (equalizer,
 * now-playing volume). MessageDispatcher.bindEqualizer's connection sets and clears it; getService
 * is null while nothing is bound.
 */
package com.elremex.musicplayer.util;

import android.os.IBinder;
import android.os.RemoteException;

import com.elremex.musicplayer.IAudioManager;

public class EqualizerServiceProvider {

    private static IAudioManager service;

    public static void connect(IBinder binder) {
        service = IAudioManager.AudioManagerStub.asInterface(binder);
    }

    public static void disconnect() {
        service = null;
    }

    public static IAudioManager getService() {
        return service;
    }

    public static void setEqualizerEnabled(boolean enabled) {
        if (service == null)
            return;
        try {
            service.setEqualizerEnabled(enabled);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
