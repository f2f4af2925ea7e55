/*
 * Routes player events inside the app through static, weakly held references, so UI pieces can be
 * notified without being kept alive. A BroadcastReceiver registered by registerReceiver turns the
 * player's broadcast actions into calls on the PlayerListener list, or into a toast. notifyReload
 * also schedules a coalesced song reload through ReloadHandler; after that reload, as after
 * postReload and scheduleUpdates, the Handler set by setHandler is pinged. The main-thread
 * messageHandler drives the quick-controls panel and the write-settings permission flow, whose
 * result must be fed back through onActivityResult. Other members hold single listeners, the
 * service class and action to start, and the equalizer service binding.
 */
package com.elremex.musicplayer.messaging;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.elremex.musicplayer.EqualizerService;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.dataloaders.AppState;
import com.elremex.musicplayer.listener.PlayerListener;
import com.elremex.musicplayer.fragments.NowPlayingCardFragment;
import com.elremex.musicplayer.fragments.PlayQueueFragment;
import com.elremex.musicplayer.fragments2.QuickControlsFragment;
import com.elremex.musicplayer.util.DeviceUtils;
import com.elremex.musicplayer.util.EqualizerServiceProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessageDispatcher {
    private static final String LOCAL_PLAYER_AD_PREFERENCE_KEY = "LOCAL_AD_KEY";
    private static final String LOCAL_PLAYER_PLAYER_BACK_PRESSED_COUNT_KEY = "BACK_CLICKED";
    private static Class activityClass;
    /**
     * Registered listeners, held weakly; entries whose referent was collected stay in the list and
     * are skipped by every notify loop.
     */
    private static List<WeakReference<PlayerListener>> listeners = new ArrayList<>();
    private static WeakReference<QuickControlsFragment> playerFragmentRef = new WeakReference<>(null);
    private static WeakReference<Activity> activityRef = new WeakReference<>(null);
    private static WeakReference<PlayQueueFragment> dialogRef = new WeakReference<>(null);
    private static String serviceAction;
    private static Class<? extends Service> serviceClass;
    private static ActionReceiver receiver;
    private static ServiceStarter serviceStarter;
    private static WeakReference<NowPlayingCardFragment> queueFragmentRef = new WeakReference<>(null);
    /**
     * Value handed over in message 0 and kept until onActivityResult passes it to
     * DeviceUtils.applyRingtone.
     */
    private static long pendingSettingsValue;
    /**
     * Request code that ties the write-settings screen's result back to onActivityResult.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 49408;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that first
     * loads this class. Message 0 starts the write-settings flow with a Long in obj; 1 shows, 2
     * hides and 3 refreshes the quick-controls panel, and 3 also refreshes the now-playing card.
     */
    private static Handler messageHandler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 0:
                    Activity activity = activityRef.get();
                    if (activity == null)
                        break;
                    // Stored before launching so the value survives until the result arrives; obj
                    // must be a Long or the cast throws.
                    pendingSettingsValue = ((Long) message.obj).longValue();
                    Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS", Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivityForResult(intent, REQUEST_CODE_PERMISSIONS);
                    break;
                case 1:
                    QuickControlsFragment quickControlsFragment = playerFragmentRef.get();
                    if (quickControlsFragment != null)
                        quickControlsFragment.showPanel();
                    break;
                case 2:
                    QuickControlsFragment quickControlsFragment2 = playerFragmentRef.get();
                    if (quickControlsFragment2 != null)
                        quickControlsFragment2.hidePanel();
                    break;
                case 3:
                    QuickControlsFragment quickControlsFragment1 = playerFragmentRef.get();
                    if (quickControlsFragment1 != null)
                        quickControlsFragment1.refreshDisplay();
                    NowPlayingCardFragment nowPlayingCardFragment = queueFragmentRef.get();
                    if (nowPlayingCardFragment != null)
                        nowPlayingCardFragment.refreshNowPlaying();
                    break;
            }
        }
    };
    private static WeakReference<RefreshListener> refreshListenerRef = new WeakReference<>(null);
    private static WeakReference<TransportListener> transportListenerRef = new WeakReference<>(null);
    private static WeakReference<ArtworkListener> artworkListenerRef = new WeakReference<>(null);
    /**
     * Queue for the delayed reload requested by notifyReload.
     */
    private static Handler reloadHandler = new ReloadHandler();
    public static final int RELOAD_DELAY_MILLIS = 1000;
    /**
     * Target of the follow-up message sent after each song reload; held weakly so a destroyed
     * screen's handler is not retained.
     */
    private static WeakReference<Handler> handlerRef = new WeakReference<>(null);
    /**
     * Any message it receives reloads songs, but only while DeviceUtils reports storage
     * permission; scheduleUpdates registers it with AppState.
     */
    private static Handler overlayHandler = new Handler() {
        public void handleMessage(Message message) {
            if (DeviceUtils.hasStoragePermission())
                MessageDispatcher.postReload();
        }
    };
    /**
     * Forwards the equalizer binder to EqualizerServiceProvider on connect and clears it there on
     * disconnect.
     */
    private static ServiceConnection equalizerConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            EqualizerServiceProvider.connect(binder);
        }

        public void onServiceDisconnected(ComponentName name) {
            EqualizerServiceProvider.disconnect();
        }
    };

    public static void setActivity(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    /**
     * Must be called from the activity's own onActivityResult. Only REQUEST_CODE_PERMISSIONS is
     * handled, and the stored value is applied only if write-settings permission has been granted
     * by then. canWrite needs API 23, so older versions do nothing here.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = activityRef.get();
        if (activity == null)
            return;
        if (requestCode == REQUEST_CODE_PERMISSIONS)
            if (Build.VERSION.SDK_INT >= 23) {
                boolean hasPermission = Settings.System.canWrite((Context) activity);
                if (hasPermission)
                    DeviceUtils.applyRingtone((Context) activity, pendingSettingsValue);
            }
    }

    /**
     * Returns true when the press was consumed. An open play-queue dialog is closed first; only if
     * none is showing is a visible panel hidden, via message 2, so the hide happens later on the
     * handler's thread.
     */
    public static boolean handleBackPressed() {
        QuickControlsFragment quickControlsFragment = playerFragmentRef.get();
        PlayQueueFragment playQueueFragment = dialogRef.get();
        if (playQueueFragment != null && playQueueFragment.isShowing()) {
            playQueueFragment.hide();
            return true;
        }
        if (quickControlsFragment != null && quickControlsFragment.isPanelVisible()) {
            getHandler().sendEmptyMessage(2);
            return true;
        }
        return false;
    }

    public static void setPlayerFragment(QuickControlsFragment quickControlsFragment) {
        playerFragmentRef = new WeakReference<>(quickControlsFragment);
    }

    public static void setQueueFragment(NowPlayingCardFragment nowPlayingCardFragment) {
        queueFragmentRef = new WeakReference<>(nowPlayingCardFragment);
    }

    /**
     * Duplicates are not checked, so adding the same listener twice makes it receive every event
     * twice.
     */
    public static void addListener(PlayerListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    public static Handler getHandler() {
        return messageHandler;
    }

    public static void setService(Class<? extends Service> clazz, String actionStr) {
        serviceClass = clazz;
        serviceAction = actionStr;
    }

    /**
     * setService must have run first to provide the class and action.
     */
    public static void startService(Context context) {
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(serviceAction);
        context.startService(intent);
    }

    /**
     * Listeners hear about the reload at once, but the song reload itself is delayed by
     * RELOAD_DELAY_MILLIS and coalesced. For example, three refresh broadcasts within one second
     * queue a single RELOAD_MESSAGE, so songs reload once, one second after the first.
     */
    public static void notifyReload() {
        for (WeakReference<PlayerListener> weakRef : listeners) {
            PlayerListener listener = weakRef.get();
            if (listener == null)
                continue;
            listener.onReload();
        }
        // Only one reload request is kept pending at a time
        if (!reloadHandler.hasMessages(ReloadHandler.RELOAD_MESSAGE)) {
            Message message = Message.obtain(reloadHandler, ReloadHandler.RELOAD_MESSAGE);
            reloadHandler.sendMessageDelayed(message, RELOAD_DELAY_MILLIS);
        } else {
            Log.d("MessageDispatcher", "already has a pending reload request.");
        }
    }

    /**
     * Only listeners that also implement PlayStateListener receive this event; plain
     * PlayerListeners are skipped.
     */
    private static void notifyPlayStateChanged() {
        for (WeakReference<PlayerListener> weakRef : listeners) {
            PlayerListener listener = weakRef.get();
            if (listener == null)
                continue;
            if (!(listener instanceof PlayStateListener))
                continue;
            ((PlayStateListener) listener).onPlayStateChanged();
        }
    }

    public static void notifyPlaylistChanged() {
        for (WeakReference<PlayerListener> weakRef : listeners) {
            PlayerListener listener = weakRef.get();
            if (listener == null)
                continue;
            listener.onPlaylistChanged();
        }
    }

    public static void notifyMetaChanged() {
        for (WeakReference<PlayerListener> weakRef : listeners) {
            PlayerListener listener = weakRef.get();
            if (listener == null)
                continue;
            listener.onMetaChanged();
        }
    }

    public static void notifyQueueChanged() {
        for (WeakReference<PlayerListener> weakRef : listeners) {
            PlayerListener listener = weakRef.get();
            if (listener == null)
                continue;
            listener.onQueueChanged();
        }
    }

    public static void notifyShuffleModeChanged() {
        for (WeakReference<PlayerListener> weakRef : listeners) {
            PlayerListener listener = weakRef.get();
            if (listener == null)
                continue;
            listener.onShuffleModeChanged();
        }
    }

    public static void setHandler(Handler handler) {
        handlerRef = new WeakReference<Handler>(handler);
    }

    /**
     * Sends what 8000 after 500 ms to the handler from setHandler, if it still exists; each song
     * reload in this class ends here.
     */
    public static void sendDelayedMessage() {
        Handler handler = handlerRef.get();
        if (handler != null)
            handler.sendEmptyMessageDelayed(8000, 500L);
    }

    /**
     * Reloads songs through AppState and, when the reload's callback runs, pings the registered
     * handler.
     */
    public static void postReload() {
        AppState.reloadSongs(new Runnable() {
            public void run() {
                MessageDispatcher.sendDelayedMessage();
            }
        });
    }

    /**
     * Removes every entry whose referent equals the given listener, comparing with equals rather
     * than identity.
     */
    public static void removeListener(PlayerListener listener) {
        for (Iterator<WeakReference<PlayerListener>> i = listeners.iterator(); i.hasNext(); ) {
            PlayerListener currentListener = i.next().get();
            if (currentListener != null && currentListener.equals(listener))
                i.remove();
        }
    }

    /**
     * Unregisters any earlier receiver first, so at most one is registered through this class at a
     * time; pair it with unregisterReceiver on the same context.
     */
    public static void registerReceiver(Context context) {
        if (receiver != null)
            unregisterReceiver(context);
        receiver = new ActionReceiver(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elremex.musicplayer.playstatechanged");
        intentFilter.addAction("com.elremex.musicplayer.metachanged");
        intentFilter.addAction("com.elremex.musicplayer.refresh");
        intentFilter.addAction("com.elremex.musicplayer.playlistchanged");
        intentFilter.addAction("com.elremex.musicplayer.trackerror");
        intentFilter.addAction("com.elremex.musicplayer.queuechanged");
        intentFilter.addAction("com.elremex.musicplayer.shufflemodechanged");
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * The exception for a receiver that is not registered is swallowed, so calling this twice is
     * harmless; the field is cleared either way.
     */
    public static void unregisterReceiver(Context context) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException iAe) {
        }
        receiver = null;
    }

    /**
     * Unlike postReload, this also registers overlayHandler with AppState before the first reload.
     */
    public static void scheduleUpdates() {
        AppState.setHandler(overlayHandler);
        AppState.reloadSongs(new Runnable() {
            public void run() {
                MessageDispatcher.sendDelayedMessage();
            }
        });
    }

    public static void setDialog(PlayQueueFragment playQueueFragment) {
        dialogRef = new WeakReference<PlayQueueFragment>(playQueueFragment);
    }

    /**
     * Refreshes the play-queue dialog contents if the dialog is still alive.
     */
    public static void notifyDialog() {
        PlayQueueFragment playQueueFragment = dialogRef.get();
        if (playQueueFragment != null)
            playQueueFragment.refreshQueue();
    }

    /**
     * Starts the service before binding so it keeps running apart from the binding; flag 1 is
     * BIND_AUTO_CREATE. The extra is set only on the start intent, not on the bind intent.
     */
    public static void bindEqualizer(Context context) {
        Intent serviceIntent = new Intent(context, EqualizerService.class);
        serviceIntent.putExtra("com.doodleapp.equalizer.service.action.EXTRA_PRESET_START_ACTIVITY", true);
        context.startService(serviceIntent);
        Intent bindIntent = new Intent(context, EqualizerService.class);
        context.bindService(bindIntent, equalizerConnection, 1);
    }

    /**
     * Must follow bindEqualizer on the same context, since unbinding a connection that is not
     * bound throws IllegalArgumentException.
     */
    public static void unbindEqualizer(Context context) {
        context.unbindService(equalizerConnection);
    }

    public static Class<?> getActivityClass() {
        return activityClass;
    }

    public static void setActivityClass(Class clazz) {
        activityClass = clazz;
    }

    public static void setRefreshListener(RefreshListener refreshListener) {
        refreshListenerRef = new WeakReference<RefreshListener>(refreshListener);
    }

    public static void notifyRefresh() {
        RefreshListener refreshListener = refreshListenerRef.get();
        if (refreshListener != null)
            refreshListener.onRefresh();
    }

    public static void setTransportListener(TransportListener transportListener) {
        transportListenerRef = new WeakReference<TransportListener>(transportListener);
    }

    public static void setArtworkListener(ArtworkListener artworkListener) {
        artworkListenerRef = new WeakReference<ArtworkListener>(artworkListener);
    }

    public static void clearArtworkListener() {
        artworkListenerRef = new WeakReference<ArtworkListener>(null);
    }

    public static void notifyArtwork() {
        ArtworkListener artworkListener = artworkListenerRef.get();
        if (artworkListener != null)
            artworkListener.onArtworkChanged();
    }

    /**
     * Overrides dispatchMessage rather than handleMessage, so only RELOAD_MESSAGE messages do
     * anything; each one triggers a song reload followed by the delayed handler ping.
     */
    private static class ReloadHandler extends Handler {
        static final int RELOAD_MESSAGE = 10086;

        private ReloadHandler() {
        }

        public void dispatchMessage(Message message) {
            if (message.what == RELOAD_MESSAGE) {
                Log.d("MessageDispatcher", "reload songs due to media change.");
                AppState.reloadSongs(new Runnable() {
                    public void run() {
                        MessageDispatcher.sendDelayedMessage();
                    }
                });
            }
        }
    }

    /**
     * Holds the registering context weakly, so the track-error toast is shown on it only while it
     * still exists; every other action is forwarded to the matching notify method.
     */
    private static final class ActionReceiver extends BroadcastReceiver {
        private final WeakReference<Context> contextRef;

        public ActionReceiver(Context context) {
            this.contextRef = new WeakReference<Context>(context);
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.elremex.musicplayer.metachanged")) {
                MessageDispatcher.notifyMetaChanged();
            } else if (action.equals("com.elremex.musicplayer.playstatechanged")) {
                MessageDispatcher.notifyPlayStateChanged();
            } else if (action.equals("com.elremex.musicplayer.refresh")) {
                MessageDispatcher.notifyReload();
            } else if (action.equals("com.elremex.musicplayer.playlistchanged")) {
                MessageDispatcher.notifyPlaylistChanged();
            } else if (action.equals("com.elremex.musicplayer.queuechanged")) {
                MessageDispatcher.notifyQueueChanged();
            } else if (action.equals("com.elremex.musicplayer.shufflemodechanged")) {
                MessageDispatcher.notifyShuffleModeChanged();
            } else if (action.equals("com.elremex.musicplayer.trackerror")) {
                // The text is looked up through the delivering context, while the toast uses the
                // stored one; duration 0 is Toast.LENGTH_SHORT.
                String errorMsg = context.getString(R.string.error_playing_track);
                Context mContext = this.contextRef.get();
                if (mContext != null)
                    Toast.makeText(mContext, errorMsg, 0).show();
            }
        }
    }

    /**
     * Both overlay notifications go to the single TransportListener, if it is still alive.
     */
    public static void notifyOverlayClosed() {
        TransportListener transportListener = transportListenerRef.get();
        if (transportListener != null)
            transportListener.onOverlayClosed();
    }

    public static void notifyOverlayOpened() {
        TransportListener transportListener = transportListenerRef.get();
        if (transportListener != null)
            transportListener.onOverlayOpened();
    }

    public static void setServiceStarter(ServiceStarter starter) {
        serviceStarter = starter;
    }

    // Every second back press triggers the service starter and resets the counter
    public static void countBackPressAd(Context context) {
        // The counter lives in shared preferences, so presses are counted across launches. Trace:
        // a stored 0 becomes 1 and is saved; the next call reads 1, reaches 2, starts the service
        // and saves 0. setServiceStarter must have run before the second press, because
        // serviceStarter is used without a null check.
        SharedPreferences preferences = context.getSharedPreferences("LOCAL_AD_KEY", 0);
        SharedPreferences.Editor editor = preferences.edit();
        int backClickedCnt = preferences.getInt("BACK_CLICKED", 0);
        backClickedCnt++;
        if (backClickedCnt >= 2) {
            serviceStarter.start(context);
            backClickedCnt = 0;
        }
        editor.putInt("BACK_CLICKED", backClickedCnt);
        editor.apply();
    }

    /**
     * Supplied via setServiceStarter and run by countBackPressAd.
     */
    public static interface ServiceStarter {
        public void start(Context context);
    }

    public static interface ArtworkListener {
        public void onArtworkChanged();
    }

    public static interface TransportListener {
        public void onOverlayClosed();

        public void onOverlayOpened();
    }

    public static interface RefreshListener {
        public void onRefresh();
    }
}
