/*
 * Hosts a floating video player window and controls it from messages and notification intents.
 * Bound clients send MSG_ codes through the Messenger returned by onBind, and ServiceHandler
 * passes each one to dispatchMessage. dispatchMessage creates the FloatWindowController on demand
 * and forwards commands to it. Clients that register a reply Messenger get the current showing
 * state at once and later REPLY_SHOW and REPLY_CLOSE broadcasts. Creating the player also starts a
 * 500 ms foreground poll, a system-event receiver and a preference listener, and close tears all
 * of them down and stops the service.
 */
package cos.mos.youtubeplayer.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.elremex.musicplayer.MusicPlayerApp;

import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.TopLevelActivity;
import cos.mos.youtubeplayer.cache.VideoItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class FloatPlayerService extends Service
        implements SharedPreferences.OnSharedPreferenceChangeListener, CosmosApplication.ConfigurationListener
{
    /**
     * Command codes read from msg.what in dispatchMessage, numbered 1 to 8.
     */
    public static final int MSG_INIT = 1;
    public static final int MSG_SHOW = MSG_INIT + 1;
    public static final int MSG_HIDE = MSG_INIT + 2;
    public static final int MSG_LOAD = MSG_INIT + 3;
    public static final int MSG_EXPAND = MSG_INIT + 4;
    public static final int MSG_COLLAPSE = MSG_INIT + 5;
    public static final int MSG_SET_PLAYLIST = MSG_INIT + 6;
    public static final int MSG_PLAY_NEXT = MSG_INIT + 7;

    /**
     * Reply-address codes start at 100, apart from the command range; the sender's msg.replyTo is
     * the address added or removed.
     */
    public static final int MSG_GIVE_REPLY_ADDR = 100;
    public static final int MSG_REMOVE_REPLY_ADDR = MSG_GIVE_REPLY_ADDR + 1;

    /**
     * Codes the service sends back to registered reply addresses; dispatchMessage never handles
     * them.
     */
    public static final int REPLY_CLOSE = 0xc001;
    public static final int REPLY_IS_PLAYING = 0xc002;
    public static final int REPLY_SHOW = 0xc003;

    /**
     * Null until createPlayer succeeds and again after close, which is why every path checks it
     * before use.
     */
    FloatWindowController player;
    /**
     * Messages sent to the Messenger run on this handler, so dispatchMessage runs on the looper of
     * the thread that created the service.
     */
    ServiceHandler handler = new ServiceHandler(this);
    Messenger messenger = new Messenger(handler);
    private VideoItem pendingVideo;
    private static final String PLAY_OR_PAUSE_ACTION = "FloatPlayerService.PLAY_OR_PAUSE";
    private static final String NEXT_ACTION = "FloatPlayerService.NEXT";
    private static final String PREV_ACTION = "FloatPlayerService.PREV";
    private static final String CLOSE_ACTION = "FloatPlayerService.CLOSE";

    public static final String SHUFFLE_KEY = "shuffle";

    private Handler uiHandler = new Handler();
    /**
     * Set once the background dialog has been shown and cleared when the app is next seen in the
     * foreground, so the dialog appears at most once per stay in the background.
     */
    private boolean notifiedInBackground = false;
    private Runnable foregroundChecker;

    private Notification notification;
    private RemoteViews collapsedViews = null;
    private RemoteViews expandedViews = null;

    private static final int NOTIFICATION_CONTENT = 5;
    private static final int NOTIFICATION_NEXT = 4;
    private static final int NOTIFICATION_PERV = 2;
    public static final int NOTIFICATION_CLOSE = 1;
    private static final int NOTIFICATION_PLAY_OR_PAUSE = 3;
    public static final int NOTIFICATION_ID = 0xdeadbeef;
    private NotificationManagerCompat notificationManager;
    private BroadcastReceiver screenReceiver;
    /**
     * Passed to onVisibilityChanged by show and then reset to false.
     */
    private boolean showPending = false;
    /**
     * A set, so a Messenger registered twice is held and messaged only once.
     */
    private HashSet<Messenger> replyAddresses = new HashSet<>();

    @Override
    public void onCreate()
    {
        super.onCreate();
        Logger.debug("FloatPlayerResource", getResources().toString());
        isCompact();
        ((CosmosApplication) getApplication()).addConfigurationListener(this);
        notificationManager = NotificationManagerCompat.from(this);
    }


    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key)
    {
        // Only a change to the stream-via-Wi-Fi-only key is passed on, and only while a player
        // exists.
        if (key.equals(getString(R.string.preference_key_stream_via_wifi_only)))
        {
            boolean newValue = sharedPreferences.getBoolean(key, false);
            if (player != null)
                player.onStreamViaWifiOnlyChanged(newValue);
        }
        else if (key.equals(
                getString(R.string.preference_key_daynight_mode)))
        {}
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which the system can deliver when it restarts the service, skips action
        // handling.
        if(intent == null)
            return super.onStartCommand(intent, flags, startId);
        // Checked first because switching on a null String throws NullPointerException. Unknown
        // actions fall through, and player actions are dropped while no player exists.
        if(intent.getAction() != null){
            switch (intent.getAction()){
                case PLAY_OR_PAUSE_ACTION:
                    if(player != null)
                    player.togglePlayPause();
                    break;
                case NEXT_ACTION:
                    if(player != null)
                    player.playNext();
                    break;
                case PREV_ACTION:
                    if(player != null)
                    player.playPrevious();
                    break;
                case CLOSE_ACTION:
                    close();
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        isCompact();
    }

    boolean isCompact()
    {
        return false;
    }

    void dispatchMessage(Message msg)
    {
        switch (msg.what)
        {
            case MSG_INIT:
                // The player is created here only when this check returns false.
                if (!com.pierfrancescosoffritti.youtubeplayer.g.a())
                {
                    createPlayer();
                }
                break;
            case MSG_LOAD:
                // The video id comes from the "vid" key; loadVideo ignores it while no player
                // exists.
                String id = msg.getData().getString("vid");
                loadVideo(id);
                break;
            case MSG_SHOW:
                show();
                break;
            case MSG_HIDE:
                hide();
                break;
            case MSG_EXPAND:
                expand();
                break;
            case MSG_COLLAPSE:
                collapse();
                break;
            case MSG_SET_PLAYLIST:
                startPlayback(msg);
                break;
            case MSG_GIVE_REPLY_ADDR:
                // The sender's replyTo is stored for later broadcasts and answered right away with
                // the current state.
                replyAddresses.add(msg.replyTo);
                sendPlayerStatus(msg.replyTo);
                break;
            case MSG_PLAY_NEXT:
                playVideoFromMessage(msg);
                break;
            case MSG_REMOVE_REPLY_ADDR:
                replyAddresses.remove(msg.replyTo);
                break;
        }
    }

    private void sendPlayerStatus(Messenger replyTo)
    {
        // The state travels in obj as a Boolean that is true only when a player exists and is
        // showing. A failed send is logged and not retried.
        Message reply = Message.obtain(null, REPLY_IS_PLAYING,
                player != null && player.isShowing());
        try
        {
            replyTo.send(reply);
        }
        catch (RemoteException e)
        {
            Logger.error("FloatPlayerService", "send back player status failed: ", e);
        }
    }

    private void broadcastMessage(Message msg)
    {
        for (Messenger replyTo : replyAddresses)
        {
            // Each address gets its own copy because one Message can only be queued once. The
            // original is recycled after the loop, so callers must not use it again.
            Message msgNew = Message.obtain(msg);
            try
            {
                replyTo.send(msgNew);
            }
            catch (RemoteException e)
            {
                Logger.error("FloatPlayerService", "Messenger Died", e);
            }
        }
        msg.recycle();
    }

    private void playVideoFromMessage(Message msg)
    {
        // Without a player, the video starts a new one-item playlist and is shown; otherwise it is
        // added to the current player.
        VideoItem video = msg.getData().getParcelable("video");
        if (player == null)
            showWithVideo(video);
        else
            player.addVideo(video);
    }

    void showWithVideo(VideoItem video)
    {
        Message msg = Message.obtain();
        Bundle b = new Bundle();
        // The bundle has no "pos" or shuffle key, so startPlayback reads 0 and false and starts at
        // this video unshuffled.
        b.putParcelableArrayList("videos", new ArrayList<>(Collections
                .singletonList(video)));
        msg.setData(b);
        startPlayback(msg);
        show();
    }

    private void startPlayback(Message msg)
    {
        // createPlayer can leave player null when building the window fails, so it is checked
        // again before use.
        if (player == null)
            createPlayer();
        if (player == null)
            return;

        // Setting the class loader lets the Bundle rebuild VideoItem objects when it unparcels
        // them.
        msg.getData().setClassLoader(VideoItem.class.getClassLoader());
        ArrayList<VideoItem> videos = msg.getData()
            .getParcelableArrayList("videos");
        int startPos = msg.getData().getInt("pos");
        boolean shuffle = msg.getData().getBoolean(SHUFFLE_KEY);
        player.setPlaylist(videos, startPos, shuffle);
    }

    private void expand()
    {
        if (player != null)
        {
            player.expand();
        }
    }

    private void collapse()
    {
        if (player != null)
        {
            player.minimize();
        }
    }

    private void hide()
    {
        if (player == null)
            return;
        player.hide();
    }

    private void loadVideo(String id)
    {
        if (player == null)
        {
            return;
        }
        player.loadVideo(id);
    }

    private void show()
    {
        if (player == null)
            createPlayer();
        if (player == null)
            return;
        Logger.debug("FloatPlayerService","Show get Called, notification get built");
        // A fresh notification is built on every show and handed to startForeground, which keeps
        // the service in the foreground while the window is up.
        notification = buildNotification();
        startForeground(NOTIFICATION_ID, notification);
        if (pendingVideo != null)
        {
            onVideoLoaded(pendingVideo);
            pendingVideo = null;
        }
        onVisibilityChanged(showPending);
        showPending = false;
        // Starting itself makes the service started as well as bound, so it keeps running after
        // clients unbind until close calls stopSelf.
        startService(new Intent(this, FloatPlayerService.class));
        player.show();
        // Registered clients hear REPLY_SHOW only after the player has been shown.
        broadcastMessage(Message.obtain(null, REPLY_SHOW));
    }

    private Notification buildNotification(){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                MusicPlayerApp.channelId);
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(R.string.notification_content));
        builder.setOngoing(true);
        Intent mainActivityIntent =
                new Intent(this, TopLevelActivity.class);
        // Tapping the notification opens TopLevelActivity; NOTIFICATION_CONTENT serves as the
        // request code of this PendingIntent.
        builder.setContentIntent(PendingIntent.getActivity(this,NOTIFICATION_CONTENT,
                    mainActivityIntent,0));
        builder.setPriority(1);
        return builder.build();
    }

    /**
     * Can run more than once, because the close action, onTaskRemoved and onDestroy all call it.
     * After the first run player is null, and a repeated unregister throws
     * IllegalArgumentException, which is caught and logged. The order is: destroy the player, drop
     * the listener and receiver, stop the poll, remove the foreground notification, stop the
     * service, then broadcast REPLY_CLOSE.
     */
    void close()
    {
        if (player != null)
            player.destroy();
        player = null;
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .unregisterOnSharedPreferenceChangeListener(this);
        try
        {
            unregisterReceiver(screenReceiver);
            // Cleared only when unregistering succeeds.
            screenReceiver = null;
        }
        catch (IllegalArgumentException e)
        {
            Log.d("FPService", "UnregisterReceiver", e);
        }
        uiHandler.removeCallbacks(foregroundChecker);
        expandedViews = null;
        collapsedViews = null;
        stopForeground(true);
        stopSelf();

        broadcastMessage(Message.obtain(null, REPLY_CLOSE));
    }

    private void createPlayer()
    {
        // Returns at once when a player exists, so the receiver, poll and listener are registered
        // only once per player.
        if (player != null)
            return;
        try
        {
            player = new FloatWindowController(this);
        }
        catch (WindowManager.BadTokenException e)
        {
            // A BadTokenException from building the window leaves player null and skips every
            // registration below, so callers must check player again.
            player = null;
            return;
        }
        startForegroundChecker();
        registerScreenReceiver();

        // Registered only after the player exists, since preference changes are forwarded to it;
        // close unregisters it.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .registerOnSharedPreferenceChangeListener(this);
    }

    boolean isStreamViaWifiOnly()
    {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(
                getString(R.string.preference_key_stream_via_wifi_only), false);
    }

    boolean isOnWifi()
    {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        // No active network gives null and so false; only a network of TYPE_WIFI counts.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    boolean isDayNightMode()
    {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(
                getString(R.string.preference_key_daynight_mode),
                false);
    }

    void onVisibilityChanged(boolean landscape)
    {
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return messenger.getBinder();
    }

    /**
     * Removing the app's task closes the player and then ends the whole process.
     */
    @Override public void onTaskRemoved(Intent rootIntent)
    {
        super.onTaskRemoved(rootIntent);
        close();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        ((CosmosApplication) getApplication()).removeConfigurationListener(this);
        // Also runs close, so teardown happens even when the service is stopped without the close
        // action.
        close();
    }

    void registerScreenReceiver()
    {
        // Only logs; registration continues and the field is replaced by the new receiver.
        if (screenReceiver != null)
        {
            Log.w("FloatPlayerService",
                    "mReceiver is not null, may leak Broadcast Reveiver.");
        }
        IntentFilter filter = new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        screenReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Each system event is forwarded only while a player exists. Closing system
                // dialogs minimizes the player, and connectivity changes refresh its no-Wi-Fi
                // state. Screen off and user present (unlock) report background and foreground,
                // and screen on is reported separately.
                switch (intent.getAction())
                {
                    case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                        if (player != null)
                            player.minimize();
                        break;
                    case ConnectivityManager.CONNECTIVITY_ACTION:
                        if (player != null)
                            player.updateNoWifiState();
                        break;
                    case Intent.ACTION_SCREEN_OFF:
                        if (player != null)
                            player.onBackgrounded();
                        break;
                    case Intent.ACTION_SCREEN_ON:
                        if (player != null)
                            player.onScreenOn();
                        break;
                    case Intent.ACTION_USER_PRESENT:
                        if (player != null)
                            player.onForegrounded();
                        break;
                }
            }
        };
        registerReceiver(screenReceiver, filter);
    }

    /**
     * Polls every 500 ms on uiHandler. The runnable reposts itself on each run and stops only when
     * close removes it. Example: the app goes to the background while the player shows. The next
     * tick shows the dialog and sets the flag, and later ticks skip the dialog until one sees the
     * app in the foreground and clears the flag.
     */
    void startForegroundChecker() {
        foregroundChecker = new Runnable()
        {
            @Override
            public void run()
            {
                if (!isAppInForeground())
                {
                    if (player != null && player.isShowing() &&
                            !notifiedInBackground)
                    {
                        AppUtil.showFloatPlayerDialog(
                                FloatPlayerService.this);
                        notifiedInBackground = true;
                    }
                }
                else
                {
                    if (notifiedInBackground)
                    {
                        notifiedInBackground = false;
                    }
                }
                uiHandler.postDelayed(this, 500);
            }
        };
        uiHandler.postDelayed(foregroundChecker, 500);
    }
    
    /**
     * Looks for this app's process name among running processes at IMPORTANCE_FOREGROUND. A null
     * list gives false, while any exception gives true, which keeps the background dialog from
     * appearing.
     */
    boolean isAppInForeground()
    {
        try
        {
            ActivityManager
                    am = (ActivityManager) getSystemService(
                            Service.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses
                    = am.getRunningAppProcesses();
            if (runningAppProcesses == null)
                return false;

            for (ActivityManager.RunningAppProcessInfo app : runningAppProcesses)
            {
                if (app.importance
                        == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && app.processName.equals(getApplicationInfo().processName))
                    return true;
            }
            return false;
        }
        catch(Exception e)
        {
            return true;
        }
    }

    void onVideoLoaded(VideoItem video)
    {
    }

    /**
     * Static and holding the service only weakly, so queued messages don't keep a destroyed
     * service alive; messages arriving after it is collected are dropped.
     */
    private static class ServiceHandler extends Handler
    {
        WeakReference<FloatPlayerService> serviceRef;

        ServiceHandler(FloatPlayerService service)
        {
            serviceRef = new WeakReference<>(service);
        }

        public void handleMessage(Message msg)
        {
            FloatPlayerService service = serviceRef.get();
            if (service != null)
            {
                service.dispatchMessage(msg);
            }
        }
    }
}
