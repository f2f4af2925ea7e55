/*
 * Runs a playable track list. It loads track metadata for a named list off the main thread and
 * converts it into the service's Track form. It talks to CCMusicService over Messenger IPC, using
 * sendOrQueue to hold messages in pendingMessages until onServiceConnected supplies the messenger
 * and registers replyMessenger. Replies reach PresenterHandler, which forwards them to dispatch;
 * dispatch updates playingIndex, playing and progressPercent and asks the view to redraw the
 * affected rows. start must come first, since it binds and starts loading, and release last, since
 * it unregisters, unbinds and disposes the load.
 */
package cos.mos.youtubeplayer.presenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.util.Pair;
import android.widget.Toast;

import cos.mos.youtubeplayer.cache.CcMusicTrack;
import cos.mos.youtubeplayer.contract.PlayerContract.PlayerListener;
import cos.mos.youtubeplayer.contract.PlayerContract.PlayerState;
import cos.mos.youtubeplayer.services.CCMusicService;
import cos.mos.youtubeplayer.utils.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class MusicListPresenter implements PlayerState, ServiceConnection {
    private final Context context;
    private final PlayerListener view;
    /**
     * Messages sent before the service connects wait here and are flushed once in
     * onServiceConnected.
     */
    private List<Message> pendingMessages = new ArrayList<>();

    private String listName;
    private String listTitle;
    private ArrayList<CCMusicService.Track> playlist;

    /**
     * -1 means no row is playing. Otherwise it indexes both tracks and playlist, which are built
     * in the same order.
     */
    private int playingIndex = -1;
    private boolean playing = false;
    private boolean loading;
    private boolean loadFailed;
    private int progressPercent = 0;

    private Messenger messenger;
    private Messenger replyMessenger;
    /**
     * A no-argument Handler uses the Looper of the thread that constructs the presenter, so
     * replies are handled on that thread.
     */
    private PresenterHandler handler = new PresenterHandler(this);

    private Disposable subscription;

    private List<CcMusicTrack> tracks;

    MusicListPresenter(Context context, PlayerListener view) {
        // The service sends its replies to this messenger after it receives SET_REPLY.
        this.replyMessenger = new Messenger(handler);
        this.context = context;
        this.view = view;
    }


    @Override
    public void start(String listName, String listTitle) {
        // Binding first lets the connection come up while the tracks load. BIND_AUTO_CREATE starts
        // the service if it is not running.
        context.bindService(new Intent(context, CCMusicService.class), this, Context.BIND_AUTO_CREATE);
        this.listName = listName;
        this.listTitle = listTitle;

        view.updateTitle();

        loadTracks();
    }

    private void loadTracks() {
        // Both flags are reset before every attempt, and each setter also tells the view to redraw
        // its indicator.
        setLoading(true);
        setLoadFailed(false);
        subscription = CcMusicTrack.load(context, listName)
                .map(tracks -> {
                    final ArrayList<CCMusicService.Track> playlist = buildPlaylist(tracks);
                    return new Pair<>(tracks, playlist);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> {
                    tracks = t.first;
                    playlist = t.second;
                    view.onTracksLoaded();
                    // Asks the service for its current playback so the playing row can be
                    // highlighted. The request is queued if the connection is not up yet.
                    sendOrQueue(Message.obtain(null, CCMusicService.REQUEST_INIT_STATE));
                    setLoading(false);
                }, th -> {
                    Logger.debug("CC0MusicListPresenter", "Error occurred while fetching data.", th);
                    setLoading(false);
                    setLoadFailed(true);
                });
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
        view.updateLoadingIndicator();
    }

    private void setLoadFailed(boolean loadFailed) {
        this.loadFailed = loadFailed;
        view.updateFailedIndicator();
    }

    /**
     * Unlike send, which only logs and drops a message when the messenger is null, this keeps it
     * for later delivery.
     */
    private void sendOrQueue(Message msg) {
        if (messenger != null) {
            send(msg);
        } else {
            pendingMessages.add(msg);
        }
    }

    private ArrayList<CCMusicService.Track> buildPlaylist(List<CcMusicTrack> tracks)
            throws MalformedURLException, UnsupportedEncodingException {
        ArrayList<CCMusicService.Track> result = new ArrayList<>(tracks.size());
        for (CcMusicTrack track : tracks) {
            // Builds one Track per CcMusicTrack in the same order, so a track's playlist index
            // equals its row position.
            result.add(new CCMusicService.Track(track.name, track.getFullUrl()));
        }
        return result;
    }


    @Override
    public void release() {
        Message msg;

        // If the service never connected, these two sends are dropped with a log. subscription is
        // non-null only if start has run.
        msg = Message.obtain(null, CCMusicService.STOP_SEND_PROGRESS_CHANGE);
        send(msg);

        msg = Message.obtain(null, CCMusicService.REMOVE_REPLY);
        msg.replyTo = replyMessenger;
        send(msg);

        context.unbindService(this);

        subscription.dispose();
    }

    @Override
    public int getCount() {
        return tracks == null ? 0 : tracks.size();
    }

    @Override
    public String getTitle(int position) {
        return tracks.get(position).name;
    }

    @Override
    public String getArtist(int position) {
        return tracks.get(position).artist;
    }

    @Override
    public int getProgressPercent(int position) {
        // Only the playing row reports progress; every other row shows 0.
        return playingIndex == position ? progressPercent : 0;
    }

    @Override
    public void openOrTogglePlay(int position) {
        // Sends the whole playlist with the chosen position, list name and title so the service
        // can open this list and play or toggle that track. Progress updates are requested right
        // after.
        Message msg = Message.obtain(null, CCMusicService.OPEN_OR_TOGGLE_PLAY);
        Bundle data = new Bundle();
        data.putParcelableArrayList("data", playlist);
        data.putInt("play_id", position);
        data.putString("listName", listName);
        data.putString("listTitle", listTitle);
        msg.setData(data);
        send(msg);

        send(Message.obtain(null, CCMusicService.START_SEND_PROGRESS_CHANGE));
    }

    private void send(Message msg) {
        if (messenger != null) {
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                Logger.error("CC0MusicListPresenter", "sendMessage error: ", e);
            }
        } else {
            Logger.error("CC0MusicListPresenter", "Messenger is null.");
        }
    }

    @Override
    public boolean isPlaying(int position) {
        return playingIndex == position && playing;
    }

    @Override
    public String getLicense(int i) {
        return tracks.get(i).license;
    }

    @Override
    public String getArtistUrl(int i) {
        return tracks.get(i).artistUrl;
    }

    @Override
    public String getLicenseUrl(int i) {
        return tracks.get(i).licenseUrl;
    }

    @Override
    public void retry() {
        // Ignored while a load is in flight, so one retry cannot start a second overlapping load.
        if (loading) {
            return;
        }
        loadTracks();
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean isLoadFailed() {
        return loadFailed;
    }

    @Override
    public String getListTitle() {
        return listTitle;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // SET_REPLY goes out before the queued messages so the service already has the reply
        // channel when it handles them, such as REQUEST_INIT_STATE.
        messenger = new Messenger(service);
        Message msg = Message.obtain(null, CCMusicService.SET_REPLY);
        msg.replyTo = replyMessenger;
        send(msg);

        for (Message m : pendingMessages) {
            send(m);
        }
        pendingMessages.clear();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    // Handles the messages the music service sends back to this client.
    private void dispatch(Message message) {
        switch (message.what) {
            case CCMusicService.REPLY_ERROR_OCCURRED:
                showError(message);
                break;
            case CCMusicService.REPLY_INIT_STATE:
                onPlaybackUpdate(message);
                break;
            case CCMusicService.REPLY_PLAY_STATE_CHANGED:
                onPlayStateChanged(message);
                break;
            case CCMusicService.REPLY_CURRENT_TIME_CHANGED:
                onProgressChanged(message);
                break;
            case CCMusicService.REPLY_TRACK_CHANGED:
                onTrackChanged(message);
                break;
            case CCMusicService.REPLY_CLOSE:
                clearPlaying();
                break;
        }
    }

    private void clearPlaying() {
        int oldIndex = playingIndex;
        playingIndex = -1;
        view.refreshProgress(oldIndex);
        view.refreshPlayState(oldIndex);
    }

    private void showError(Message message) {
        // A null message.obj shows as "null" in the toast text.
        Toast.makeText(context, "Player Error: " + message.obj, Toast.LENGTH_SHORT).show();
        clearPlaying();
    }

    private void onPlaybackUpdate(Message message) {
        CCMusicService.Track track = message.getData().getParcelable("now_playing");
        // The track is matched by equals against this list. A track from another list gives -1 and
        // the whole update is ignored.
        int newIndex = playlist.indexOf(track);
        if (newIndex == -1) {
            return;
        }

        playing = message.getData().getBoolean("play_state", false);
        long position = message.getData().getLong("position");
        long duration = message.getData().getLong("duration");
        // Example: position 30000 and duration 120000 give 25, with the fraction truncated. A
        // duration of 0 yields 0 instead of dividing by zero.
        int percent = duration == 0 ? 0 : (int) ((double) position / (double) duration * 100);
        progressPercent = percent;

        // unselect remembers the previously playing row so its highlight can be redrawn; it stays
        // -1 when the index is unchanged.
        int unselect = -1;
        if (newIndex != playingIndex) {
            unselect = playingIndex;
            playingIndex = newIndex;
        }

        view.refreshItem(playingIndex);
        if (unselect != -1) {
            view.refreshItem(unselect);
        }

        // Resumes the progress stream after syncing with the service.
        send(Message.obtain(null, CCMusicService.START_SEND_PROGRESS_CHANGE));
    }

    private void onTrackChanged(Message message) {
        CCMusicService.Track track = message.getData().getParcelable("now_playing");
        Logger.debug("CC0MusicListPresenter", "track changed." + (track == null ? "null " : track.url));
        // Unlike onPlaybackUpdate, a null or unknown track is not rejected. It sets playingIndex
        // to -1, and the view is asked to refresh that -1 position while the old row is cleared.
        int newIndex = playlist.indexOf(track);
        Logger.debug("CC0MusicListPresenter", "pos: " + newIndex);
        int unselect = -1;
        if (newIndex != playingIndex) {
            unselect = playingIndex;
            playingIndex = newIndex;
        }

        view.refreshPlayState(playingIndex);
        view.refreshProgress(playingIndex);

        if (unselect != -1) {
            view.refreshPlayState(unselect);
            view.refreshProgress(unselect);
        }
    }

    private void onProgressChanged(Message message) {
        long position = message.getData().getLong("position");
        long duration = message.getData().getLong("duration");
        // Rounds rather than truncates: 30700 of 120000 gives 25.58, which becomes 26. The view is
        // refreshed only when the whole percentage changes, not on every tick.
        int percent = duration == 0 ? 0 : (int) Math.round((double) position / (double) duration * 100);
        if (percent != progressPercent) {
            progressPercent = percent;
            view.refreshProgress(playingIndex);
        }
    }

    private void onPlayStateChanged(Message message) {
        Logger.debug("CC0MusicPresenter", "PlayState Changed");
        // obj must hold a Boolean; a null obj would fail on unboxing.
        playing = (boolean) message.obj;
        if (playingIndex != -1) {
            view.refreshPlayState(playingIndex);
        }
    }

    private static class PresenterHandler extends Handler {
        /**
         * The weak reference keeps queued replies from holding the presenter alive. Once the
         * presenter is collected, incoming messages are dropped.
         */
        private final WeakReference<MusicListPresenter> presenter;

        public PresenterHandler(MusicListPresenter presenter) {
            this.presenter = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MusicListPresenter pr = presenter.get();
            if (pr != null) {
                pr.dispatch(msg);
            }
        }
    }
}
