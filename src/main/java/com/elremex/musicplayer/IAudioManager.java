/*
 * The interface EqualizerService hands to its clients through its binder: stream volume, the
 * equalizer bands, bass boost, virtualizer and the applied preset id. Clients run in the same
 * process, so asInterface returns the service's own stub.
 */
package com.elremex.musicplayer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Declares the calls a client makes on the audio service, from stream volume through equalizer
 * bands, bass boost and virtualizer to the applied preset. It also nests the abstract stub that
 * the service implementation extends. Every method declares RemoteException, as IInterface calls
 * do, even though the stub only ever hands out local objects.
 */
public interface IAudioManager extends IInterface {

    int getMaxVolume() throws RemoteException;

    int getVolume() throws RemoteException;

    void setVolume(int volume) throws RemoteException;

    int getMinBandLevel() throws RemoteException;

    int getMaxBandLevel() throws RemoteException;

    int getNumberOfBands() throws RemoteException;

    int getBandCenterFrequency(int band) throws RemoteException;

    int getBandLevel(int band) throws RemoteException;

    void setBandLevel(int band, int level) throws RemoteException;

    String getEqualizerInfo() throws RemoteException;

    boolean isRunning() throws RemoteException;

    boolean isBassBoostEnabled() throws RemoteException;

    void setBassBoostEnabled(boolean enabled) throws RemoteException;

    int getBassBoostStrength() throws RemoteException;

    void setBassBoostStrength(int strength) throws RemoteException;

    boolean isVirtualizerEnabled() throws RemoteException;

    void setVirtualizerEnabled(boolean enabled) throws RemoteException;

    int getVirtualizerStrength() throws RemoteException;

    void setVirtualizerStrength(int strength) throws RemoteException;

    boolean isEqualizerEnabled() throws RemoteException;

    void setEqualizerEnabled(boolean enabled) throws RemoteException;

    boolean isMusicActive() throws RemoteException;

    void setPresetId(long id) throws RemoteException;

    long getPresetId() throws RemoteException;

    /**
     * Base for the service-side implementation: one object is both the Binder and the interface,
     * so the object a client receives is the one it calls.
     */
    abstract class AudioManagerStub extends Binder implements IAudioManager {

        private static final String DESCRIPTOR = "com.elremex.musicplayer.IAudioManager";

        public AudioManagerStub() {
            // Registers this object under the descriptor, so queryLocalInterface on this binder,
            // within the same process, returns it.
            attachInterface(this, DESCRIPTOR);
        }

        public static IAudioManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Returns the stub itself when the binder lives in this process. For a binder from
            // another process, queryLocalInterface gives null, so this returns null there as well.
            return (IAudioManager) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
