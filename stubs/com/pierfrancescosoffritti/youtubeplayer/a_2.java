// Stand-in for the android-youtube-player fork's AbstractYouTubeListener (not served; obfuscated
// name a_2): no-op callbacks the code overrides and calls through super.
package com.pierfrancescosoffritti.youtubeplayer;

public abstract class a_2 {

    /** onReady */
    public void a() {
    }

    /** onStateChange: 0 ended, 1 playing, 2 paused, 5 cued */
    public void a(int state) {
    }

    /** onCurrentSecond */
    public void a(float second) {
    }

    /** onVideoDuration */
    public void b(float duration) {
    }
}
