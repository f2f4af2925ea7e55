/*
 * Decides when a loaded ad may be shown and records each showing in the "Advertisement"
 * preferences, with times in seconds. init builds the single instance around an ad provider and
 * registers it with MessageDispatcher, so getInstance returns null until init has run. start is
 * reached from onActivityRestart or from the dispatcher. It needs a loaded ad and a yes from
 * shouldShowAd, and it records the showing before calling show.
 */
package cos.mos.youtubeplayer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.elremex.musicplayer.messaging.MessageDispatcher;

public class AdManager implements MessageDispatcher.ServiceStarter
{
    private static AdManager instance;
    private AdProvider adProvider;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that runs init.
     */
    private Handler handler = new Handler();

    interface AdProvider
    {
        boolean isLoaded();

        void show();
    }

    AdManager(Context context)
    {
        adProvider = new AdmobAdWrapper(context);
    }

    static void init(Context context)
    {
        instance = new AdManager(context);
        MessageDispatcher.setServiceStarter(instance);
    }

    public static AdManager getInstance()
    {
        return instance;
    }

    private boolean shouldShowAd(Context context)
    {
        SharedPreferences pref =
                context.getSharedPreferences("Advertisement", Context.MODE_PRIVATE);
        // The very first check only sets the flag and answers false, so no ad is shown on the
        // first app start.
        if (!pref.getBoolean("AD_PREFERENCE_IS_APP_START_ONCE", false))
        {
            pref.edit().putBoolean("AD_PREFERENCE_IS_APP_START_ONCE", true).apply();
            return false;
        }

        long lastShowTime = pref.getLong("AD_LAST_SHOWTIME", 0);
        long currentTime = System.currentTimeMillis() / 1000;
        int showCount = pref.getInt("AD_SHOWED_COUNT", 0);
        Logger.debug("AdManager", String.format("Saved LastTime: %d, " +
                                            "CurrentTime: " +
                                            "%d, Times Showed: %d",
                lastShowTime, currentTime, showCount));
        // A window opens once more than 60 seconds have passed since the stored time. Inside a
        // window, only a count below 1 allows a showing. Example: stored 1000, count 1, now 1030
        // gives false; now 1061 gives true.
        if ( currentTime - lastShowTime > 60)
        {
            return true;
        }
        else if ( showCount < 1 )
        {
            return true;
        }
        return false;
    }

    private void recordAdShown(Context context)
    {
        SharedPreferences pref =
                context.getSharedPreferences("Advertisement", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        long lastShowTime = pref.getLong("AD_LAST_SHOWTIME", 0);
        long currentTime = System.currentTimeMillis() / 1000;
        int showCount = pref.getInt("AD_SHOWED_COUNT", 0);
        // Uses the same 60-second test. A new window resets the count to 1 and stamps the time,
        // while a showing inside the window only bumps the count, so the window keeps counting
        // from its first showing.
        if (currentTime - lastShowTime > 60)
        {
            editor.putInt("AD_SHOWED_COUNT", 1);
            editor.putLong("AD_LAST_SHOWTIME", currentTime);
        }
        else
        {
            editor.putInt("AD_SHOWED_COUNT", showCount + 1);
        }
        editor.apply();
    }

    public void onActivityRestart(final Context context)
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                start(context);
            }
        });
    }

    @Override
    public void start(Context context)
    {
        if (adProvider.isLoaded())
        {
            if ( shouldShowAd(context) )
            {
                recordAdShown(context);
                adProvider.show();
            }
        }
        else
        {
            Logger.debug("AdManager", "Ad Is Loading.");
        }
    }
}
