/*
 * Static entry points into the native library that convert an input audio file to an output file,
 * optionally at a given sample rate, and report progress and completion through Callback.
 */
package cos.mos.youtubeplayer.jni;

public class MP3Converter {
    static {
        System.loadLibrary("mp3lame");
        System.loadLibrary("MyLibrary");
    }

    public static interface Callback {
        void onProgressChange(int progress);
        void onComplete();
    }

    /**
     * Private so the class cannot be instantiated; it is used only through its static methods.
     */
    private MP3Converter() {
        // hide
    }

    public static native void convertWithSamplerate(Callback callback, String inputPath, String outputPath, int samplerate);
    public static native void convert(Callback callback, String inputPath, String outputPath);
}
