/*
 * Wraps a native player that plays back a recorded vocal track over its background music so the
 * user can preview the mix before saving. The constructor takes the device's output sample rate
 * and buffer size, creates the native instance and registers one InnerCallback with it. That
 * InnerCallback sends each load event on the main thread to every Callback added with addCallback.
 * destroy frees the native instance, and finalize does the same only when destroy was never
 * called.
 */
package cos.mos.youtubeplayer.jni;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import cos.mos.youtubeplayer.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class RecordPreviewer {
    static {
        System.loadLibrary("mp3lame");
        System.loadLibrary("MyLibrary");
    }

    public static interface Callback {
        void onBGMLoadError(String error);
        void onVocalLoadError(String error);
        void onLoadSuccess();
    }

    private long mJNIPointer;
    private InnerCallback mInnerCallback = new InnerCallback();
    private boolean mDestroyed;

    /**
     * Sends one native event to many listeners, unlike the single listener in Karaoke; the list
     * itself is changed only through addCallback and removeCallback.
     */
    private static class InnerCallback implements Callback {
        private List<Callback> mCallbacks = new ArrayList<>();
        private Handler mUiHandler = new Handler(Looper.getMainLooper());

        @Override
        public void onBGMLoadError(final String error) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Loops over a copy of the list, so a listener can add or remove callbacks
                    // while being notified without a ConcurrentModificationException.
                    for (Callback callback : new ArrayList<>(mCallbacks)) {
                        callback.onBGMLoadError(error);
                    }
                }
            });
        }

        @Override
        public void onVocalLoadError(final String error) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Callback callback : new ArrayList<>(mCallbacks)) {
                        callback.onVocalLoadError(error);
                    }
                }
            });
        }

        @Override
        public void onLoadSuccess() {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Callback callback : new ArrayList<>(mCallbacks)) {
                        callback.onLoadSuccess();
                    }
                }
            });
        }

        /**
         * ArrayList keeps duplicates, so a callback added twice is notified twice, and each
         * removeCallback call removes only one of its entries.
         */
        private void addCallback(Callback callback) {
            mCallbacks.add(callback);
        }

        private void removeCallback(Callback callback) {
            mCallbacks.remove(callback);
        }
    }

    /**
     * Uses the same fallback as Karaoke, 44100 Hz and 512 frames when the API level is below 17 or
     * a property is missing, and parseInt can throw on a value that is not an integer.
     */
    public RecordPreviewer(Context context) {
        String sampleRate = null;
        String samplesPerBuffer = null;
        if (Build.VERSION.SDK_INT >= 17) {
            AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            sampleRate = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            samplesPerBuffer = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        }

        if (sampleRate == null) {
            sampleRate = "44100";
        }

        if (samplesPerBuffer == null) {
            samplesPerBuffer = "512";
        }

        mJNIPointer = createInstance(Integer.parseInt(sampleRate), Integer.parseInt(samplesPerBuffer));
        // Registers the inner dispatcher once; adding or removing listeners later never touches
        // the native side.
        setCallback(mInnerCallback);
    }

    public void addCallback(Callback callback) {
        mInnerCallback.addCallback(callback);
    }

    public void removeCallback(Callback callback) {
        mInnerCallback.removeCallback(callback);
    }

    /**
     * Frees only the native object; listeners added earlier stay in the inner list.
     */
    public void destroy() {
        if (mDestroyed) {
            Logger.log("RecordPreviewer", "recorder previewer already destroyed.");
            return;
        }

        mDestroyed = true;

        deleteJNIObject();
    }

    /**
     * Releases the native object only if destroy was never called.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        if (!mDestroyed) {
            Logger.log("RecorderPreviewer", "Record Previewer got finalized before destroyed, did you forget to call destroy?");
            deleteJNIObject();
        }
    }

    private native long createInstance(int sampleRate, int samplesPerBuffer);
    private native void deleteJNIObject();
    private native void setCallback(RecordPreviewer.Callback callback);

    public native void open(final String bgm, final String vocal);

    public native void togglePlayPause();

    public native void play();

    public native void pause();

    public native boolean isBGMPlaying();

    public native double getBGMPosition();

    public native double getBGMDuration();

    public native void seek(double pos);

    public native void setBGMVolume(float volume);

    public native void setVocalVolume(float volume);

    public native void setReverb(float sizeInMs);

    public native void enableRemoveVocal(boolean enable);

    public native void setPitch(int pitch);

    public native void setTempo(double tempo);

    public native void setVocalAdvance(double secs);

    public native void startIO();

    public native void stopIO();

    public native double getVocalDuration();
    public native double getVocalPosition();
}
