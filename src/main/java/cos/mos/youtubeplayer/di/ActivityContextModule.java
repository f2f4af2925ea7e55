/*
 * Maps a PlaylistFragment to its application context for ActivityContextFactory; the fragment must
 * be attached, or getContext() is null and the call throws.
 */
package cos.mos.youtubeplayer.di;

import android.content.Context;

import cos.mos.youtubeplayer.fragments.PlaylistFragment;

public abstract class ActivityContextModule
{
    static Context provideActivityContext(PlaylistFragment playlistActivity)
    {
        return playlistActivity.getContext().getApplicationContext();
    }
}
