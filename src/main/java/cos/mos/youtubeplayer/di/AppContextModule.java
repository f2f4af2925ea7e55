/*
 * Instance module method that maps an attached NewYoutubeFragment to its application context;
 * AppContextFactory calls it.
 */
package cos.mos.youtubeplayer.di;

import android.content.Context;

import cos.mos.youtubeplayer.fragments.NewYoutubeFragment;

public class AppContextModule
{
    Context provideAppContext(NewYoutubeFragment homeFragment)
    {
        return homeFragment.getContext().getApplicationContext();
    }
}
