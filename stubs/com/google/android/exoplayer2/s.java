// Stand-in for ExoPlayer's Player interface (not served; obfuscated name s), holding only the
// event listener the code implements.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.h.f;
import com.google.android.exoplayer2.source.n;

public interface s {

    /** Player.EventListener */
    interface a_2 {
        /** onPlaybackParametersChanged */
        void a(q playbackParameters);

        /** onTimelineChanged */
        void a(y timeline, Object manifest);

        /** onTracksChanged */
        void a(n trackGroups, f trackSelections);

        /** onLoadingChanged */
        void a(boolean isLoading);

        /** onRepeatModeChanged */
        void a(int repeatMode);

        /** onPositionDiscontinuity: the player moved to another track */
        void a();

        /** onPlayerError */
        void a(e_2 error);

        /** onPlayerStateChanged */
        void a(boolean playWhenReady, int playbackState);
    }
}
