// Stand-in for the android-youtube-player fork's YouTubePlayerFullScreenListener (not served;
// obfuscated name k).
package com.pierfrancescosoffritti.youtubeplayer;

public interface k {

    /** onYouTubePlayerEnterFullScreen */
    void c();

    /** onYouTubePlayerExitFullScreen */
    void d();
}
