/*
 * Builds an offline mix from a background music file and a vocal file using native code. Callers
 * set the pitch, tempo, reverb, volumes and vocal offset, then call process, which writes the
 * output file and reports progress through ProgressCallback.
 */
package cos.mos.youtubeplayer.jni;

import java.io.IOException;

public class OfflineProcessor {
    static {
        System.loadLibrary("mp3lame");
        System.loadLibrary("MyLibrary");
    }

    long mJNIPointer;

    public static interface ProgressCallback {
        void onProgressChange(int progress);
    }

    public native long createInstance();

    public static native void test();

    public native void setPitch(int pitch);

    public native void setTempo(double tempo);

    public native void setReverb(float reverb);

    public native void setBGMVolume(float volume);

    public native void setVocalVolume(float volume);

    public native void setRemoveVocal(boolean remove);

    public native void setVocalAdvance(double secs);

    public native void setVocalFilename(final String filename);

    public native void setBGMFilename(final String filename);

    public native void process(String outputFilename, ProgressCallback callback) throws IOException;

    /**
     * Creates the native instance at construction, so every setter can be called straight away; no
     * method here frees it.
     */
    public OfflineProcessor() {
        mJNIPointer = createInstance();
    }
}
