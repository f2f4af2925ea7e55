/*
 * Runs a background audio player that clients drive through Messenger messages and that the user
 * controls through a custom notification. A client registers its reply Messenger with SET_REPLY,
 * then sends OPEN_OR_TOGGLE_PLAY with a Track list and a start index. The service then either
 * toggles the current track or rebuilds the player from the list, starts itself in the foreground
 * and asks MusicService to close. Player callbacks, notification buttons (delivered back through
 * onStartCommand) and audio focus loss all act on the shared player, playlist and notification
 * views, and state changes are broadcast to registered clients by sendReply. A self-reposting
 * runnable streams position updates for as long as a client asks for them.
 */
package cos.mos.youtubeplayer.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.elremex.musicplayer.MusicPlayerApp;
import com.elremex.musicplayer.MusicService;
import com.google.android.exoplayer2.e_2;
import com.google.android.exoplayer2.f_2;
import com.google.android.exoplayer2.g_2;
import com.google.android.exoplayer2.h.f;
import com.google.android.exoplayer2.i.a.e;
import com.google.android.exoplayer2.i.a.l;
import com.google.android.exoplayer2.i.p;
import com.google.android.exoplayer2.j.u;
import com.google.android.exoplayer2.q;
import com.google.android.exoplayer2.s;
import com.google.android.exoplayer2.source.n;

import cos.mos.youtubeplayer.CC0MusicListActivity;
import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;


public class CCMusicService extends Service implements AudioManager.OnAudioFocusChangeListener {
    private static final String TAG = "CCMusicService";

    /**
     * Bundle keys shared with clients. DATA_KEY carries the Track list and PLAY_ID_KEY the start
     * index of an OPEN_OR_TOGGLE_PLAY request. LIST_NAME_KEY and LIST_TITLE_KEY travel with it
     * too; the remaining keys label fields in replies.
     */
    public static final String DATA_KEY = "data";
    public static final String PLAY_ID_KEY = "play_id";
    public static final String POSITION_KEY = "position";
    public static final String DURATION_KEY = "duration";
    public static final String NOW_PLAYING_TRACK = "now_playing";
    public static final String PLAY_STATE_KEY = "play_state";
    public static final String LIST_NAME_KEY = "listName";
    public static final String LIST_TITLE_KEY = "listTitle";

    /**
     * One playable item, a display title plus the URL that preparePlayer turns into a media
     * source; it is parcelable so whole lists can travel inside message Bundles.
     */
    public static class Track implements Parcelable {
        public String url;
        public String title;

        public Track(String title, String url) {
            this.url = url;
            this.title = title;
        }

        /**
         * Two tracks are equal when their URLs match, whatever their titles. handleSetPlaylist
         * relies on this through ArrayList.equals to recognise a resent playlist, while a
         * non-Track argument falls back to identity comparison.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Track) {
                return ((Track)obj).url.equals(url);
            }
            return super.equals(obj);
        }

        /**
         * Reads url then title, the same order writeToParcel writes them; changing one order
         * without the other swaps the fields.
         */
        Track(Parcel in) {
            url = in.readString();
            title = in.readString();
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeString(title);
        }

        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<Track> CREATOR
                = new Parcelable.Creator<Track>() {
            public Track createFromParcel(Parcel in) {
                return new Track(in);
            }

            public Track[] newArray(int size) {
                return new Track[size];
            }
        };
    }

    /**
     * Both handlers are created with the service and bind to the thread's looper, so client
     * requests and progress ticks run on the same thread.
     */
    private ServiceHandler messageHandler = new ServiceHandler(this);
    private Handler progressHandler = new Handler();
    /**
     * Tracks of the loaded list, in the same order as the indices that player.f() and PLAY_ID_KEY
     * refer to; it is null before the first list and after closePlaylist.
     */
    private ArrayList<Track> playlist;
    /**
     * Reply Messengers that sendReply broadcasts to, maintained through SET_REPLY and
     * REMOVE_REPLY.
     */
    private List<Messenger> clients = new ArrayList<>();
    private f_2 player;
    private e cacheDataSourceFactory;
    private com.google.android.exoplayer2.d.c_2 extractorsFactory;
    private NotificationManagerCompat notificationManager;
    private Notification notification;
    private String listName, listTitle;

    private RemoteViews notificationView, smallNotificationView;

    private AudioManager audioManager;


    private static final int NOTIFICATION_ID = 0xCC0001;

    /**
     * Actions carried by the notification buttons' PendingIntents, which come back to this service
     * through onStartCommand.
     */
    public static final String ACTION_CLOSE = "CCMusicService.CLOSE";
    private static final String ACTION_PAUSE = "CCMusicService.PAUSE";
    private static final String ACTION_NEXT = "CCMusicService.NEXT";
    private static final String ACTION_PREV = "CCMusicService.PREV";

    /**
     * Request codes that clients put in Message.what; dispatchMessage handles each one.
     */
    public static final int OPEN_OR_TOGGLE_PLAY = 0x0001;
    public static final int SET_REPLY           = 0x0002;
    public static final int REMOVE_REPLY        = 0x0003;
    public static final int START_SEND_PROGRESS_CHANGE = 0x0004;
    public static final int STOP_SEND_PROGRESS_CHANGE = 0x0005;
    public static final int REQUEST_INIT_STATE = 0x0006;

    /**
     * Reply codes sent to clients. PLAY_STATE_CHANGED carries a Boolean in obj, ERROR_OCCURRED a
     * String reason, while TRACK_CHANGED, CURRENT_TIME_CHANGED and INIT_STATE carry a Bundle.
     */
    public static final int REPLY_PLAY_STATE_CHANGED = 0x0c0001;
    public static final int REPLY_TRACK_CHANGED = 0x0c0002;
    public static final int REPLY_CURRENT_TIME_CHANGED = 0x0c0003;
    public static final int REPLY_INIT_STATE = 0x0c0004;
    public static final int REPLY_CLOSE = 0x0c0006;
    public static final int REPLY_ERROR_OCCURRED = 0x0c0005;

    /**
     * Milliseconds between progress replies, so about ten updates per second.
     */
    private static final long PROGRESS_DELAY = 100;

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = NotificationManagerCompat.from(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Built once per service instance, so every later preparePlayer call reuses the same
        // cacheDataSourceFactory.
        initDataSources();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // releasePlayer dereferences player unconditionally, so the null check is required here.
        if (player != null) {
            releasePlayer();
        }

        progressHandler.removeCallbacksAndMessages(null);
    }

    private void initDataSources() {
        String userAgent = getString(R.string.app_name);

        // 创建网络数据源
        com.google.android.exoplayer2.i.k defaultDataSourceFactory =
                new com.google.android.exoplayer2.i.k(this, u.a(this, userAgent));

        // 创建网络数据源缓存
        l cache = new l(
                getCacheDir(), new com.google.android.exoplayer2.i.a.k(256 * 1024 * 1024));

        // 创建数据源缓存
        cacheDataSourceFactory = new com.google.android.exoplayer2.i.a.e(cache,
                defaultDataSourceFactory, 0);

        extractorsFactory = new com.google.android.exoplayer2.d.c_2();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns a binder to the same messageHandler, so all clients feed one dispatch
        // path.
        return new Messenger(messageHandler).getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "onStartCommand" + intent);

        // The intent can be null when the system restarts the service, and an intent without an
        // action is ignored.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case ACTION_PAUSE:
                    togglePlayPause();
                    break;
                case ACTION_CLOSE:
                    closePlaylist();
                    break;
                case ACTION_PREV:
                    playPrevious();
                    break;
                case ACTION_NEXT:
                    playNext();
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The close reply goes out before shutdown so clients hear it while the service still holds
     * them. Clearing playlist afterwards makes a later REQUEST_INIT_STATE answer with an empty
     * reply.
     */
    private void closePlaylist() {
        if (player == null) return;
        sendReply(Message.obtain(null, REPLY_CLOSE));
        shutdown();
        playlist = null;
    }

    /**
     * Leaves the foreground and removing the notification, then stops the service, releases the
     * player and stops progress ticks. Callers must ensure player is non-null.
     */
    private void shutdown() {
        stopForeground(true);
        stopSelf();

        releasePlayer();
        progressHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Setting player to null is what every null check in this class treats as nothing loaded.
     */
    private void releasePlayer() {
        player.d();
        player.e();
        player = null;
    }

    /**
     * Wraps past the end: with 3 tracks and index 2 reported by player.f(), 2 + 1 = 3 and 3 % 3 =
     * 0, so playback moves to the first track.
     */
    private void playNext() {
        if (player == null) return;
        int nextItem = player.f() + 1;
        nextItem %= playlist.size();

        player.b(nextItem);
    }

    /**
     * Wraps past the start: from index 0, the value -1 becomes playlist.size() - 1, which is 2 for
     * a 3-track list.
     */
    private void playPrevious() {
        if (player == null) return;
        int nextItem = player.f() - 1;
        if (nextItem < 0) {
            nextItem = playlist.size() - 1;
        }

        player.b(nextItem);
    }

    private void togglePlayPause() {
        if (player == null) return;

        if (!player.b()) {
            startPlayback();
        } else {
            pausePlayback();
        }
    }

    private void pausePlayback() {
        // Focus is given up before pausing, so a later startPlayback must request it again.
        audioManager.abandonAudioFocus(this);
        player.a(false);
    }

    private void startPlayback() {
        // If focus is not granted the call does nothing and the player keeps its current state.
        if (audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            player.a(true);
        }
    }

    @Override
    public void onAudioFocusChange(int i) {
        // Only permanent focus loss pauses playback, and it does so without abandoning focus.
        // Transient losses and gains leave the player untouched.
        switch (i) {
            case AudioManager.AUDIOFOCUS_LOSS:
                if (player != null) {
                    player.a(false);
                }
                break;
        }
    }

    /**
     * Runs on messageHandler's looper for every client request; unknown codes are ignored.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case OPEN_OR_TOGGLE_PLAY: {
                handleSetPlaylist(msg);
                break;
            }
            case START_SEND_PROGRESS_CHANGE: {
                // Existing callbacks are removed first, so repeated START requests never run two
                // progress loops at once.
                progressHandler.removeCallbacksAndMessages(null);
                progressHandler.post(progressRunnable);
                break;
            }
            case SET_REPLY: {
                // The list does not deduplicate. A Messenger registered twice receives every reply
                // twice, and one REMOVE_REPLY drops only its first occurrence.
                clients.add(msg.replyTo);
                break;
            }
            case REMOVE_REPLY: {
                clients.remove(msg.replyTo);
                break;
            }
            case STOP_SEND_PROGRESS_CHANGE: {
                progressHandler.removeCallbacksAndMessages(null);
                break;
            }
            case REQUEST_INIT_STATE: {
                sendPlayerState();
                break;
            }
        }
    }

    /**
     * With no player the reply goes out with no data, which is how a client learns that nothing is
     * loaded. Otherwise it bundles the track at index player.f() with the values from player.b(),
     * player.h() and player.g().
     */
    private void sendPlayerState() {
        Message msgToClient = Message.obtain(null, REPLY_INIT_STATE);

        if (player == null) {
            sendReply(msgToClient);
            return;
        }

        Bundle data = new Bundle();
        data.putParcelable(NOW_PLAYING_TRACK, playlist.get(player.f()));
        data.putBoolean(PLAY_STATE_KEY, player.b());
        data.putLong(POSITION_KEY, player.h());
        data.putLong(DURATION_KEY, player.g());

        msgToClient.setData(data);
        sendReply(msgToClient);
    }

    /**
     * A resent list equal by URLs, with a live player, restarts only when the index differs.
     * Example: with [A, B] loaded at index 1, a request for index 1 toggles play/pause, while
     * index 0 rebuilds the player at A.
     */
    private void handleSetPlaylist(Message msg) {
        ArrayList<Track> tracks = msg.getData().getParcelableArrayList(DATA_KEY);
        int playIndex = msg.getData().getInt(PLAY_ID_KEY);
        if (tracks.equals(playlist) && player != null) {
            if (player.f() != playIndex) {
                startPlaylist(msg);
            } else {
                toggleCurrentPlayback();
            }
        } else {
            startPlaylist(msg);
        }
    }

    /**
     * Same branch as togglePlayPause but without a null check, because handleSetPlaylist only
     * calls it after confirming that player exists.
     */
    private void toggleCurrentPlayback() {
        if (!player.b()) {
            startPlayback();
        } else {
            pausePlayback();
        }
    }

    /**
     * The order matters. listName and listTitle must be set before buildNotification reads them,
     * and the notification views must exist before preparePlayer calls sendTrackChanged, which
     * writes the title into them.
     */
    private void startPlaylist(Message msg) {

        listName = msg.getData().getString(LIST_NAME_KEY);
        listTitle = msg.getData().getString(LIST_TITLE_KEY);

        Bundle data = msg.getData();
        playlist = data.getParcelableArrayList(DATA_KEY);
        int playIndex = data.getInt(PLAY_ID_KEY);
        // Starting the service, not just binding to it, keeps it alive after clients unbind until
        // shutdown calls stopSelf.
        startService(new Intent(this, CCMusicService.class));

        notification = buildNotification();

        startForeground(NOTIFICATION_ID, notification);
        preparePlayer(playIndex);

        closeOtherPlayer();

    }

    /**
     * Sends a close action to MusicService so only this service plays at a time.
     */
    private void closeOtherPlayer() {
        Intent intent = new Intent(this, MusicService.class);
        intent.setAction("com.example.musicplayer.close");
        startService(intent);
    }

    /**
     * Builds fresh small and expanded RemoteViews for each playlist and keeps them in fields, so
     * later play-state and title updates can edit them in place.
     */
    private Notification buildNotification() {
        Intent playIntent, prevIntent, nextIntent, closeIntent;

        smallNotificationView = new RemoteViews(getPackageName(),
                R.layout.notification_layout_small);
        notificationView = new RemoteViews(getPackageName(),
                R.layout.notification_layout);

        // All four intents target this service and differ only by action, which is the key
        // onStartCommand switches on.
        playIntent = new Intent(this, getClass());
        playIntent.setAction(ACTION_PAUSE);
        nextIntent = new Intent(this, getClass());
        nextIntent.setAction(ACTION_NEXT);
        prevIntent = new Intent(this, getClass());
        prevIntent.setAction(ACTION_PREV);
        closeIntent = new Intent(this, getClass());
        closeIntent.setAction(ACTION_CLOSE);


        // Every PendingIntent uses request code 0, but the different actions keep them distinct,
        // so the buttons do not overwrite each other.
        smallNotificationView.setOnClickPendingIntent(R.id.notification_pause_or_play,
                PendingIntent.getService(this, 0, playIntent, 0));
        notificationView.setOnClickPendingIntent(R.id.notification_pause_or_play,
                PendingIntent.getService(this, 0, playIntent, 0));

        smallNotificationView.setOnClickPendingIntent(R.id.notification_next,
                PendingIntent.getService(this, 0, nextIntent, 0));
        notificationView.setOnClickPendingIntent(R.id.notification_next,
                PendingIntent.getService(this, 0, nextIntent, 0));

        smallNotificationView.setOnClickPendingIntent(R.id.notification_prev,
                PendingIntent.getService(this, 0, prevIntent, 0));
        notificationView.setOnClickPendingIntent(R.id.notification_prev,
                PendingIntent.getService(this, 0, prevIntent, 0));

        smallNotificationView.setOnClickPendingIntent(R.id.notification_close,
                PendingIntent.getService(this, 0, closeIntent, 0));
        notificationView.setOnClickPendingIntent(R.id.notification_close,
                PendingIntent.getService(this, 0, closeIntent, 0));


        final Intent activityIntent = new Intent(this, CC0MusicListActivity.class);
        activityIntent.putExtra("name", listName);
        activityIntent.putExtra("title", listTitle);

        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(activityIntent);
        // The extra goes on the bottom intent of the built stack, which is a parent activity when
        // one is declared, not necessarily activityIntent itself.
        stackBuilder.editIntentAt(0).putExtra("JumpToYoutube", true);

        Logger.debug(TAG, "Click Intent" + stackBuilder.editIntentAt(0).toString());
        final PendingIntent clickIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, MusicPlayerApp.channelId);
        builder.setContent(smallNotificationView)
                .setContentTitle((CharSequence) "CC0")
                .setCustomBigContentView(notificationView)
                .setContentIntent(clickIntent)
                .setSmallIcon(R.drawable.notification_icon);

        return builder.build();
    }

    /**
     * Replaces any previous player with a new one loaded with one source per playlist track,
     * starting at playIndex, then requests focus and starts playing.
     */
    private void preparePlayer(int playIndex) {
        if (player != null) {
            releasePlayer();
        }

        player = createPlayer();

        com.google.android.exoplayer2.source.c_2 readyToPlayList =
                new com.google.android.exoplayer2.source.c_2();

        // Sources are added in playlist order, which is the order that playlist.get(player.f())
        // assumes elsewhere.
        for (Track track : playlist) {
            Uri uri = Uri.parse(track.url);
            Logger.debug(TAG, track.url);

            com.google.android.exoplayer2.source.e source = new com.google.android.exoplayer2.source.e(uri,
                    cacheDataSourceFactory, new com.google.android.exoplayer2.d.c_2(), null, null);
            readyToPlayList.a(source);
        }

        // prepare player
        player.a(2);
        player.b(playIndex);
        player.a(readyToPlayList);
        // Only three callbacks are overridden. The first forwards the play flag regardless of the
        // state value i, the second re-sends the current track, and the third shuts down through
        // handlePlayerError.
        player.a(new PlayerEventAdapter() {
            @Override
            public void a(boolean play, int i) {
                Logger.debug(TAG, "PlayWhenReady: " + play + " State: " + i);

                onPlayStateChanged(play);
            }

            @Override
            public void a() {
                sendTrackChanged();
            }

            @Override
            public void a(e_2 error) {
                Logger.debug(TAG, "Player Error", error);

                handlePlayerError(error);
            }
        });

        // Sent explicitly because the listener is attached after the start index is set, so
        // clients and the notification need the initial track pushed to them.
        sendTrackChanged();
        startPlayback();
    }

    /**
     * Only a cause of type p.c_2 passes its message on to clients; any other error reports a fixed
     * text. Clients get no REPLY_CLOSE afterwards, just the error reply followed by shutdown.
     */
    private void handlePlayerError(e_2 error) {
        String reason;
        if (error.getCause() instanceof p.c_2) {
            reason = error.getCause().getMessage();
        } else {
            reason = "Unknown Reason.";
        }

        sendReply(Message.obtain(null, REPLY_ERROR_OCCURRED, reason));

        shutdown();
    }

    /**
     * Updates the notification icon first, then tells clients the new state as a Boolean in obj.
     */
    private void onPlayStateChanged(boolean isPlaying) {
        updateNotificationPlayState(isPlaying);
        Logger.debug(TAG, "PlayState Changed");

        Message msgToClients = Message.obtain(null, REPLY_PLAY_STATE_CHANGED,
                isPlaying);
        sendReply(msgToClients);
    }

    /**
     * Requires a non-null player and playlist. The index from player.f() selects both the
     * notification title and the Track sent to clients.
     */
    final void sendTrackChanged() {
        int trackIndex = player.f();
        // update notification title
        updateNotificationTitle(trackIndex);
        // notify clients of the track change
        Message msgToClients = Message.obtain(null, REPLY_TRACK_CHANGED);

        Bundle data = new Bundle();
        data.putParcelable(NOW_PLAYING_TRACK, playlist.get(trackIndex));
        msgToClients.setData(data);
        sendReply(msgToClients);
    }

    /**
     * Reposts itself every PROGRESS_DELAY ms until STOP_SEND_PROGRESS_CHANGE, shutdown or
     * onDestroy clears progressHandler. While player is null it sends nothing but keeps ticking.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                Message msgToClients = Message.obtain(null, REPLY_CURRENT_TIME_CHANGED);
                Bundle data = new Bundle();
                data.putLong(DURATION_KEY, player.g());
                data.putLong(POSITION_KEY, player.h());
                msgToClients.setData(data);
                sendReply(msgToClients);
            }

            progressHandler.postDelayed(this, PROGRESS_DELAY);
        }
    };

    /**
     * Edits both views and re-posts the stored notification under NOTIFICATION_ID, relying on that
     * notification having been built from these views in buildNotification.
     */
    private void updateNotificationPlayState(boolean play) {
        if (play) {
            smallNotificationView.setImageViewResource(R.id.notification_pause_or_play,
                    R.drawable.notification_pause);
            notificationView.setImageViewResource(R.id.notification_pause_or_play,
                    R.drawable.notification_pause);
        } else {
            smallNotificationView.setImageViewResource(R.id.notification_pause_or_play,
                    R.drawable.notification_play);
            notificationView.setImageViewResource(R.id.notification_pause_or_play,
                    R.drawable.notification_play);
        }
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Sets the same title on both views so the collapsed and expanded notification stay in step.
     */
    private void updateNotificationTitle(int trackIndex) {
        smallNotificationView.setTextViewText(R.id.notification_title,
                playlist.get(trackIndex).title);
        notificationView.setTextViewText(R.id.notification_title,
                playlist.get(trackIndex).title);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private f_2 createPlayer() {
        return com.google.android.exoplayer2.g_2.a(this,
                new com.google.android.exoplayer2.h.b_2());
    }

    /**
     * Each client gets its own copy of m. The original is recycled at the end, so callers must not
     * touch m after this call. A failing client is logged and skipped, not removed.
     */
    private void sendReply(Message m) {
        for (Messenger client : clients) {
            Message msgToClient = Message.obtain(m);
            try {
                client.send(msgToClient);
            } catch (RemoteException e) {
                Logger.error(TAG, "reply message to " + client + " error", e);
            }
        }
        m.recycle();
    }


    /**
     * Holds the service through a WeakReference so the handler, reachable from the client binder,
     * does not by itself keep the service alive.
     */
    private static class ServiceHandler extends Handler {
        private final WeakReference<CCMusicService> serviceRef;

        ServiceHandler(CCMusicService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            serviceRef.get().dispatchMessage(msg);
        }
    }

    /**
     * Gives empty bodies to the s.a_2 callbacks, so the listener in preparePlayer only overrides
     * the three it needs.
     */
    abstract class PlayerEventAdapter implements s.a_2 {

        @Override
        public void a(q playbackParameters) {

        }

        @Override
        public void a(com.google.android.exoplayer2.y timeline, Object manifest) {

        }

        @Override
        public void a(n trackGroups, f trackSelections) {

        }

        @Override
        public void a(boolean isLoading) {

        }

        @Override
        public void a(int playbackState) {

        }

        @Override
        public void a() {

        }

        @Override
        public void a(e_2 error) {

        }

        @Override
        public void a(boolean playWhenReady, int i) {

        }
    }
}
