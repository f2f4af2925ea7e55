/*
 * Wraps a native audio engine that plays a background music file, changes its tempo and pitch, and
 * records background and vocal tracks into two temporary WAV files. The constructor reads the
 * device's output sample rate and buffer size, creates the native instance and registers one
 * InnerCallback with it. Native events pass through that InnerCallback, which forwards most of
 * them to the main thread and to whichever Callback was last set with setKaraokeCallback. Callers
 * must call destroy when done: it frees the native object, drops the listener and deletes the
 * temporary files, and finalize only frees the native object if destroy was skipped.
 */
package cos.mos.youtubeplayer.jni;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import cos.mos.youtubeplayer.utils.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Every method declared native here needs the native instance made in the constructor and not yet
 * freed by destroy.
 */
public class Karaoke {

    public interface Callback {
        /**
         * on BGM file loading/decoding error
         */
        void onBGMLoadError(String reason);

        /**
         * on BGM file loading/decoding complete
         */
        void onBGMLoadComplete();

        /**
         * on BGM reached end of file
         */
        boolean onBGMEOF();

        /**
         * on BGM recording stopped with error message
         */
        void onBGMRecordError(String message);

        /**
         * on vocal recording stopped with error message
         */
        void onVocalRecordError(String message);

        /**
         * on BGM recording complete
         */
        void onBGMRecordComplete();

        /**
         * on vocal recording complete
         */
        void onVocalRecordComplete();
    }

    /**
     * Sits between native code and the app listener, so the listener can be swapped or cleared
     * without registering anything new on the native side.
     */
    private static class InnerCallback implements Callback {
        Callback mCallback;
        /**
         * Bound to the main looper, so each posted notification runs on the UI thread whatever
         * thread the native engine calls from.
         */
        Handler mHandler = new Handler(Looper.getMainLooper());

        public synchronized void setCallback(Callback callback) {
            mCallback = callback;
        }

        /**
         * Runs on the calling thread, not the main thread, because the native side waits for its
         * boolean; with no listener set it returns true.
         */
        @Override
        public synchronized boolean onBGMEOF() {
            if (mCallback != null) {
                return mCallback.onBGMEOF();
            }
            return true;
        }

        @Override
        public void onBGMRecordError(final String message) {
            // mCallback is read when the runnable runs, not when it is posted, so a notification
            // queued just before destroy clears the listener is dropped.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onBGMRecordError(message);
                    }
                }
            });
        }

        @Override
        public void onVocalRecordError(final String message) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onVocalRecordError(message);
                    }
                }
            });
        }

        @Override
        public void onBGMRecordComplete() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onBGMRecordComplete();
                    }
                }
            });
        }

        @Override
        public void onVocalRecordComplete() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onVocalRecordComplete();
                    }
                }
            });
        }

        @Override
        public void onBGMLoadError(final String reason) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onBGMLoadError(reason);
                    }
                }
            });
        }

        @Override
        public void onBGMLoadComplete() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onBGMLoadComplete();
                    }
                }
            });
        }
    }

    /**
     * Handle returned by createInstance and kept for the whole life of the object.
     */
    private long mJNIPointer;
    private Karaoke.InnerCallback mInnerCallback = new Karaoke.InnerCallback();
    /**
     * Set by destroy so that a second destroy only logs, and so that finalize knows the native
     * object is already freed.
     */
    private boolean mDestroyed = false;
    private File mBgmRecordFile;
    private File mVocalRecordFile;

    static {
        System.loadLibrary("mp3lame");
        System.loadLibrary("MyLibrary");
    }

    /**
     * Throws IOException when either temporary file cannot be created, and in that case no native
     * instance is made.
     */
    public Karaoke(Context context) throws IOException {
        String sampleRate = null;
        String samplesPerBuffer = null;
        // AudioManager.getProperty exists from API 17 on; on older devices, or when a property is
        // unknown, the values fall back to 44100 Hz and 512 frames.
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

        mBgmRecordFile = File.createTempFile("rec", ".wav");
        mVocalRecordFile = File.createTempFile("rec", ".wav");
        String bgmRecordPath = mBgmRecordFile.getAbsolutePath();
        String vocalRecordPath = mVocalRecordFile.getAbsolutePath();
        // Integer.parseInt throws NumberFormatException if the platform reports a value that is
        // not a plain integer, for example "48000.0".
        mJNIPointer = createInstance(Integer.parseInt(sampleRate), Integer.parseInt(samplesPerBuffer), bgmRecordPath, vocalRecordPath);
        // Registered after createInstance, because the native instance must exist before it can
        // take a callback.
        setCallback(mInnerCallback);
    }

    public void setKaraokeCallback(Callback callback) {
        mInnerCallback.setCallback(callback);
    }

    /**
     * Frees the native object before clearing the listener and deleting the recording files; all
     * three steps run only on the first call.
     */
    public void destroy() {
        if (mDestroyed) {
            Logger.log("Karaoke", "Karaoke is already destroyed");
            return;
        }

        mDestroyed = true;

        deleteJNIObject();
        mInnerCallback.setCallback(null);
        mBgmRecordFile.delete();
        mVocalRecordFile.delete();
    }

    /**
     * Only a fallback: it frees the native object but leaves the temporary WAV files on disk.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        if (!mDestroyed) {
            Logger.log("Karaoke", "Karaoke is not get deleted before finalized! Did you forget to call destroy?");
            deleteJNIObject();
        }
    }

    private native long createInstance(int sampleRate, int samplesPerBuffer, String bgmRecordPath, String vocalRecordPath);
    private native void deleteJNIObject();
    private native void setCallback(Callback callback);

    public native void open(final String filepath);

    public native void togglePlayState();

    public native void play();

    public native void pause();

    public native void seek(double pos);

    public native boolean isPlaying();

    public native double getPosition();

    public native double getDuration();

    public native void setTempo(double tempo);

    public native void setPitch(int pitch);

    public native void startIO();

    public native void stopIO();

    public native boolean startBGMRecording(final String filepath);

    public native void stopBGMRecording();

    public native boolean startVocalRecording(String filepath);

    public native void stopVocalRecording();

    public native void setRemoveVocal(boolean removing);
}
