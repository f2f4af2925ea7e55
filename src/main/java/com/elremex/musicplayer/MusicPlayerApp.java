/*
 * Application entry that sets up process-wide state in order: static instance and context, a
 * silent notification channel, the image loader with its logging off, AppInitializer, theme
 * settings applied only when a check on the theme engine returns false, and a receiver for volume
 * changes.
 */
package com.elremex.musicplayer;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;

import com.elremex.musicplayer.broadcast.MyVolumeReceiver;
import com.elremex.musicplayer.init.AppInitializer;
import com.elremex.musicplayer.util.ReverbPreset;
import com.elremex.musicplayer.util.ThemeUtils;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.b.a.util.Logger;

public class MusicPlayerApp extends Application {

    private static final String TAG = "MusicPlayerApp";
    private static final String FLURRY_APIKEY = "YOUR_FLURRY_API_KEY";
    private static MusicPlayerApp instance;
    public MyVolumeReceiver volumeReceiver;

    public static Context appContext;

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized MusicPlayerApp getInstance() {
        return instance;
    }
    public static String channelId = "channel";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();

        // Channels exist from API 26; the channel is created only if none with this id exists, and
        // setSound(null, null) leaves its notifications without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager.getNotificationChannel(channelId) == null){
                NotificationChannel mChannel = new NotificationChannel(
                        channelId, "notifications",
                        NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.setSound(null,null);
                notificationManager.createNotificationChannel(mChannel);
            }
        }


        //load AsyncTask class
        try {
            // Class.forName initializes the class here, on the main thread, so its static
            // initializers run there rather than on whichever thread first uses it; any failure is
            // ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {}

        //for imageloader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);
        // The image loader and the shared Logger are both silenced, so Logger calls return before
        // any formatting.
        com.nostra13.universalimageloader.utils.L.writeLogs(false);
        Logger.setEnabled(false);
        Logger.setVerboseEnabled(false);

        AppInitializer.initialize(this);
        //for atetheme

        if (!com.afollestad.appthemeengine.a_2.a(this, ThemeUtils.getBrandTag()).a())
            com.afollestad.appthemeengine.a_2.a(this, ThemeUtils.getBrandTag())
                    .a(R.style.AppThemeLight)
                    .c(ReverbPreset.primaryColors[0])
                    .g(ReverbPreset.accentColors[0])
                    .e(com.afollestad.appthemeengine.a.a_2.b(ReverbPreset.primaryColors[0]) ? Color.BLACK : Color.WHITE)
                    .a(false)
                    .b(true)
                    .b();

        registerVolumeReceiver();
    }

    private void registerVolumeReceiver() {
        volumeReceiver = new MyVolumeReceiver(this);
        IntentFilter filter = new IntentFilter();
        // The action is matched by its literal string; the receiver is kept in a public field so
        // other code can reach it.
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(volumeReceiver, filter);
    }
}
