/*
 * Plays a queue of MediaStore songs with one MediaPlayer. The queue holds song ids in list order;
 * order holds the same queue indices in shuffled order, which playback follows in repeat mode 3.
 * Repeat modes: 0 play the list once, 1 repeat the song, 2 repeat the list, 3 shuffle. Each time a
 * song starts from its beginning it is recorded in RecentlyPlayedStore and counted in
 * TopTracksStore. Changes are sent as
 * the com.elremex.musicplayer.* broadcasts that MessageDispatcher relays. MusicUtils reaches the
 * running service through getInstance. Playing shows the song in a notification on
 * MusicPlayerApp's channel and closes the free-music player through MessageDispatcher; the close
 * action (sent when the free-music player starts, or from the notification) pauses playback and
 * takes the notification away.
 */
package com.elremex.musicplayer;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.elremex.musicplayer.activities.LockScreenActivity;
import com.elremex.musicplayer.dataloaders.TagEditor;
import com.elremex.musicplayer.messaging.MessageDispatcher;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.provider.RecentlyPlayedStore;
import com.elremex.musicplayer.provider.TopTracksStore;
import com.elremex.musicplayer.util.EqualizerSettings;
import com.elremex.musicplayer.util.FragmentNavigator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loading a song runs as a chain: playCurrent resets the MediaPlayer and starts an asynchronous
 * prepare, onPrepared applies the effects and starts playback if that is still wanted, and
 * onCompletion picks what follows by repeat mode. The flags prepared, playWhenReady and
 * playRecorded carry state across these callbacks. Queries answer 0 before a prepare ends, a pause
 * during a prepare prevents the start, and a song is counted once per start. Each queue edit
 * updates queue and order together, keeping order a permutation of the queue's indices in every
 * mode. Headset plugging, screen-off and a Handler sleep timer also drive playback.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = "MusicService";

    public static final String PLAYSTATE_CHANGED = "com.elremex.musicplayer.playstatechanged";
    public static final String META_CHANGED = "com.elremex.musicplayer.metachanged";
    public static final String REFRESH = "com.elremex.musicplayer.refresh";
    public static final String PLAYLIST_CHANGED = "com.elremex.musicplayer.playlistchanged";
    public static final String TRACK_ERROR = "com.elremex.musicplayer.trackerror";
    public static final String QUEUE_CHANGED = "com.elremex.musicplayer.queuechanged";
    public static final String SHUFFLEMODE_CHANGED = "com.elremex.musicplayer.shufflemodechanged";
    /**
     * Matched in onStartCommand; the notification's close action carries it as its intent action.
     */
    public static final String CLOSE_ACTION = "com.example.musicplayer.close";

    public static final int MODE_LIST = 0;
    public static final int MODE_REPEAT_ONE = 1;
    public static final int MODE_REPEAT_ALL = 2;
    public static final int MODE_SHUFFLE = 3;

    /**
     * One fixed id, so each startForeground call replaces the same notification with the current
     * song's text.
     */
    private static final int NOTIFICATION_ID = 0xE10001;

    /**
     * Set in onCreate and cleared in onDestroy; while it is null, MusicUtils gets no service to
     * call.
     */
    private static MusicService instance;

    /**
     * A plain Binder with no interface: bound clients only learn that the service is up, then
     * reach it through getInstance.
     */
    private final IBinder binder = new Binder();
    private final Handler handler = new Handler();

    private MediaPlayer player;
    /**
     * True from onPrepared until the next reset or error; most player queries and controls below
     * check it first, since the player has no data before then.
     */
    private boolean prepared;
    private boolean playWhenReady;
    /**
     * Set by the first start after a song is loaded, so resuming after a pause does not count the
     * song again; cleared when a song is loaded or the list ends.
     */
    private boolean playRecorded;

    /**
     * Song ids in list order; nothing prevents the same id from appearing more than once.
     */
    private final ArrayList<Long> queue = new ArrayList<>();
    /**
     * Kept up to date by each queue edit even outside shuffle mode, since getQueue and
     * getQueuePosition can read it in any mode.
     */
    private final ArrayList<Integer> order = new ArrayList<>();
    /**
     * List index of the current song; -1 only while the queue is empty.
     */
    private int position = -1;
    private int repeatMode = MODE_LIST;
    private Song currentSong;

    private Equalizer equalizer;
    private PresetReverb reverb;
    private boolean equalizerEnabled;
    private int reverbIndex;

    private boolean playOnEarphone;
    /**
     * elapsedRealtime in milliseconds at which the timer fires, or 0 when none runs.
     */
    private long sleepTimerEnd;

    private final Runnable sleepRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared before pausing so that getSleepTimerRemaining reports 0 once the timer has
            // fired.
            sleepTimerEnd = 0;
            pause();
        }
    };

    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_HEADSET_PLUG is sticky, so registering delivers the current state at once.
            // Skipping that first delivery keeps the service from starting playback just because a
            // headset was already in. State 1 means plugged in.
            if (!isInitialStickyBroadcast() && intent.getIntExtra("state", 0) == 1
                    && playOnEarphone && !isPlaying()) {
                play();
            }
        }
    };

    /**
     * The lock-screen player comes up when the screen turns off during playback.
     */
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isPlaying()) {
                // A service is not an activity context, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                startActivity(new Intent(context, LockScreenActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
            }
        }
    };

    public static MusicService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        // The settings are read once here; later changes arrive through setEqualizerEnabled,
        // setReverb and setPlayOnEarphone.
        equalizerEnabled = EqualizerSettings.getInstance().isEqualizerEnabled();
        reverbIndex = EqualizerSettings.getInstance().getReverb();
        playOnEarphone = EqualizerSettings.getInstance().isPlayOnEarphone();
        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && CLOSE_ACTION.equals(intent.getAction())) {
            // Pauses and removes the notification but keeps the queue and the service, so a later
            // play resumes the same song and brings the notification back.
            pause();
            stopForeground(true);
        }
        // If the system kills the service, it is not recreated until something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending sleep timer before the player is released, so the runnable cannot pause
        // a released player.
        handler.removeCallbacks(sleepRunnable);
        unregisterReceiver(headsetReceiver);
        unregisterReceiver(screenOffReceiver);
        releaseEffects();
        player.release();
        player = null;
        // Clears the static reference only if no newer instance has replaced it.
        if (instance == this) {
            instance = null;
        }
    }

    private void notifyChange(String action) {
        sendBroadcast(new Intent(action));
    }

    // ---------------------------------------------------------------- playback

    /**
     * Replaces the queue. A negative start position starts from the first song, or from a random
     * one when shuffling; shuffle also switches the repeat mode to shuffle.
     */
    public void open(long[] ids, int startPosition, boolean shuffle) {
        // Empty input leaves the current queue and playback untouched.
        if (ids.length == 0) {
            return;
        }
        queue.clear();
        for (long id : ids) {
            queue.add(id);
        }
        // Passing shuffle false does not leave shuffle mode: a queue opened while shuffling still
        // plays shuffled.
        if (shuffle && repeatMode != MODE_SHUFFLE) {
            repeatMode = MODE_SHUFFLE;
            notifyChange(SHUFFLEMODE_CHANGED);
        }
        // An out-of-range start is treated like -1. Example: with 5 ids, startPosition 7 gives -1,
        // then song 0, or order.get(0) in shuffle mode.
        position = startPosition >= 0 && startPosition < queue.size() ? startPosition : -1;
        // Built before the fallback, so with position -1 the order is fully random and its first
        // entry becomes the start song; with a valid start, that song is moved to the front.
        rebuildOrder();
        if (position < 0) {
            position = repeatMode == MODE_SHUFFLE ? order.get(0) : 0;
        }
        notifyChange(QUEUE_CHANGED);
        playCurrent(true);
    }

    /**
     * Inserts the songs right after the current one, in list and in shuffled order.
     */
    public void playNext(long[] ids) {
        if (queue.isEmpty()) {
            open(ids, 0, false);
            return;
        }
        // Example: queue [a,b,c], position 1, order [2,0,1] and two ids x,y give insertAt 2 and
        // orderIndex 3. Indices from 2 up shift by 2, so order becomes [4,0,1]. Inserting gives
        // queue [a,b,x,y,c] and order [4,0,1,2,3], so x and y follow b in both orders.
        int insertAt = position + 1;
        int orderIndex = order.indexOf(position) + 1;
        // Shifted before the inserts, so the new indices insertAt to insertAt+n-1 are not shifted
        // themselves.
        for (int i = 0; i < order.size(); i++) {
            if (order.get(i) >= insertAt) {
                order.set(i, order.get(i) + ids.length);
            }
        }
        for (int i = 0; i < ids.length; i++) {
            queue.add(insertAt + i, ids[i]);
            order.add(orderIndex + i, insertAt + i);
        }
        notifyChange(QUEUE_CHANGED);
    }

    public void enqueue(long[] ids) {
        if (queue.isEmpty()) {
            open(ids, 0, false);
            return;
        }
        for (long id : ids) {
            // Adding the index before the id makes it equal to the new entry's index; new songs
            // also go to the end of the shuffled order.
            order.add(queue.size());
            queue.add(id);
        }
        notifyChange(QUEUE_CHANGED);
    }

    /**
     * Order of the queue indices for shuffle: a random permutation with the current song first.
     */
    private void rebuildOrder() {
        order.clear();
        for (int i = 0; i < queue.size(); i++) {
            order.add(i);
        }
        Collections.shuffle(order);
        if (position >= 0) {
            // Integer.valueOf makes this remove the value position, not the element at that index.
            order.remove(Integer.valueOf(position));
            order.add(0, position);
        }
    }

    private void playCurrent(boolean start) {
        long id = queue.get(position);
        List<Song> songs = TagEditor.getSongs(TagEditor.queryIds(this, new long[]{id}));
        // currentSong is null when the id no longer resolves in the MediaStore; the getters then
        // return null or -1.
        currentSong = songs.isEmpty() ? null : songs.get(0);
        prepared = false;
        playWhenReady = start;
        playRecorded = false;
        // The MediaPlayer accepts setDataSource only after a reset to its idle state; the reset
        // also stops the previous song.
        player.reset();
        // Sent before preparing so that screens show the new title at once; duration and position
        // read 0 until onPrepared.
        notifyChange(META_CHANGED);
        try {
            player.setDataSource(this,
                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "cannot open song " + id, e);
            notifyChange(TRACK_ERROR);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // Effects are applied on each prepare, so settings changed while unprepared take effect
        // here.
        applyEffects();
        // the duration is known now: the screens read it again
        notifyChange(META_CHANGED);
        if (playWhenReady) {
            startPlayer();
        }
    }

    private void startPlayer() {
        player.start();
        MessageDispatcher.startService(this);
        // Rebuilt on each start so that the notification shows the current song's title and
        // artist.
        startForeground(NOTIFICATION_ID, buildNotification());
        if (!playRecorded) {
            playRecorded = true;
            long id = queue.get(position);
            RecentlyPlayedStore.getInstance(this).addSongId(id);
            TopTracksStore.getInstance(this).increasePlayCount(id);
        }
        notifyChange(PLAYSTATE_CHANGED);
    }

    /**
     * The playing song on the app's channel: a tap opens the now-playing panel, the action closes
     * playback.
     */
    private Notification buildNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                MusicPlayerApp.channelId);
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setContentTitle(getTrackName());
        builder.setContentText(getArtistName());
        builder.setContentIntent(PendingIntent.getActivity(this, 0,
                FragmentNavigator.createNowPlayingIntent(this), 0));
        builder.addAction(R.drawable.ic_search_cancel, getString(R.string.close),
                PendingIntent.getService(this, 0, new Intent(this, MusicService.class).setAction(CLOSE_ACTION), 0));
        return builder.build();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Repeat one reloads the song, which clears playRecorded, so each repetition is recorded
        // and counted again.
        if (repeatMode == MODE_REPEAT_ONE) {
            playCurrent(true);
        } else if (repeatMode == MODE_LIST && position == queue.size() - 1) {
            playRecorded = false;
            notifyChange(PLAYSTATE_CHANGED);
        } else {
            // Repeat all, shuffle, and list mode before the last song all advance; next wraps, so
            // shuffle keeps cycling through its order.
            next();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "player error " + what + "/" + extra);
        prepared = false;
        notifyChange(TRACK_ERROR);
        notifyChange(PLAYSTATE_CHANGED);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion and advance.
        return true;
    }

    public boolean isPlaying() {
        // False until prepared and after an error, without asking the player.
        return prepared && player.isPlaying();
    }

    public void play() {
        if (prepared) {
            startPlayer();
        } else if (position >= 0) {
            playCurrent(true);
        }
    }

    public void pause() {
        // Cleared even when not playing, so a prepare still in progress does not start playback.
        playWhenReady = false;
        if (isPlaying()) {
            player.pause();
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    public void togglePlayPause() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /**
     * The following song of the list, or of the shuffled order in shuffle mode, wrapping round.
     */
    public void next() {
        if (queue.isEmpty()) {
            return;
        }
        if (repeatMode == MODE_SHUFFLE) {
            // Example: order [2,0,1] and position 1 give indexOf 2, and (2+1)%3 is 0, so the next
            // song is list index 2.
            position = order.get((order.indexOf(position) + 1) % order.size());
        } else {
            position = (position + 1) % queue.size();
        }
        playCurrent(true);
    }

    public void previous() {
        if (queue.isEmpty()) {
            return;
        }
        if (repeatMode == MODE_SHUFFLE) {
            // Adding order.size() keeps the index non-negative. With order [2,0,1] and position 2
            // (order index 0), it goes to order index 2, which is list index 1.
            position = order.get((order.indexOf(position) - 1 + order.size()) % order.size());
        } else {
            position = (position - 1 + queue.size()) % queue.size();
        }
        playCurrent(true);
    }

    public void seek(long millis) {
        if (prepared) {
            player.seekTo((int) millis);
        }
    }

    public long getPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    // ---------------------------------------------------------------- current song

    public long getAudioId() {
        return position >= 0 ? queue.get(position) : -1;
    }

    public String getTrackName() {
        return currentSong == null ? null : currentSong.title;
    }

    public String getArtistName() {
        return currentSong == null ? null : currentSong.artist;
    }

    public long getAlbumId() {
        return currentSong == null ? -1 : currentSong.albumId;
    }

    /**
     * Reads the current song's tags again after they were edited.
     */
    public void refreshSong(long id) {
        // Only the playing song's tags are cached here; if the id no longer resolves, the old tags
        // stay.
        if (id == getAudioId()) {
            List<Song> songs = TagEditor.getSongs(TagEditor.queryIds(this, new long[]{id}));
            if (!songs.isEmpty()) {
                currentSong = songs.get(0);
            }
        }
    }

    // ---------------------------------------------------------------- queue

    public long[] getQueue(boolean shuffled) {
        long[] ids = new long[queue.size()];
        for (int i = 0; i < ids.length; i++) {
            // The i-th entry of the shuffled queue is queue[order[i]]; the list order reads
            // queue[i].
            ids[i] = queue.get(shuffled ? order.get(i) : i);
        }
        return ids;
    }

    public int getQueuePosition(boolean shuffled) {
        // The shuffled position is where the current list index sits in order, so it matches
        // getQueue(true).
        return shuffled ? order.indexOf(position) : position;
    }

    public void setQueuePosition(int index, boolean shuffled) {
        // index counts in the same order as getQueue(shuffled).
        position = shuffled ? order.get(index) : index;
        playCurrent(true);
    }

    /**
     * Removes the entry at the list index if it still holds the song; removing the current song
     * moves on to the one that takes its place.
     */
    public void removeTrack(long id, int index) {
        // The id check stops an index taken from an older view of the queue from removing a
        // different song; queue.get gives a Long, which is unboxed for the comparison.
        if (index >= 0 && index < queue.size() && queue.get(index) == id) {
            removeAt(index);
            notifyChange(QUEUE_CHANGED);
        }
    }

    /**
     * Removes every entry of the song from the queue.
     */
    public void removeSong(long id) {
        boolean removed = false;
        // Walking backwards keeps the indices still to be checked unaffected by each removal.
        for (int i = queue.size() - 1; i >= 0; i--) {
            if (queue.get(i) == id) {
                removeAt(i);
                removed = true;
            }
        }
        if (removed) {
            notifyChange(QUEUE_CHANGED);
        }
    }

    private void removeAt(int index) {
        // Read before any change, so the song that replaces a removed current song starts only if
        // the removed one was playing.
        boolean wasPlaying = isPlaying();
        queue.remove(index);
        // Removes the value index, then closes the gap. Example: queue [a,b,c,d], position 2,
        // order [3,1,2,0]. removeAt(1) leaves [3,2,0], shifting gives [2,1,0], and position drops
        // to 1, still song c.
        order.remove(Integer.valueOf(index));
        for (int i = 0; i < order.size(); i++) {
            if (order.get(i) > index) {
                order.set(i, order.get(i) - 1);
            }
        }
        if (index < position) {
            position--;
        } else if (index == position) {
            if (queue.isEmpty()) {
                position = -1;
                currentSong = null;
                prepared = false;
                player.reset();
                stopForeground(true);
                notifyChange(META_CHANGED);
                notifyChange(PLAYSTATE_CHANGED);
            } else {
                // Removing the last entry while it was current wraps to the first song.
                if (position >= queue.size()) {
                    position = 0;
                }
                playCurrent(wasPlaying);
            }
        }
    }

    /**
     * Moves the entry at list index from to index to (the play queue's drag); the shuffled order
     * and the current position follow the moved entries.
     */
    public void moveQueueItem(int from, int to) {
        // List.remove(int) returns the moved id, which is reinserted at index to.
        queue.add(to, queue.remove(from));
        for (int i = 0; i < order.size(); i++) {
            order.set(i, movedIndex(order.get(i), from, to));
        }
        position = movedIndex(position, from, to);
        notifyChange(QUEUE_CHANGED);
    }

    /**
     * Maps an old list index to its index after the move. Example: moving from 1 to 3 maps 1 to 3,
     * 2 to 1 and 3 to 2, and leaves 0 and 4 alone.
     */
    private static int movedIndex(int index, int from, int to) {
        if (index == from) {
            return to;
        } else if (from < to && index > from && index <= to) {
            return index - 1;
        } else if (to < from && index >= to && index < from) {
            return index + 1;
        }
        return index;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    /**
     * Steps through list, repeat one, repeat all and shuffle; entering shuffle makes a new
     * shuffled order that starts with the current song.
     */
    public void cycleRepeatMode() {
        // 3 wraps back to 0, so leaving shuffle returns to list mode; order is kept but no longer
        // followed.
        repeatMode = (repeatMode + 1) % 4;
        if (repeatMode == MODE_SHUFFLE) {
            rebuildOrder();
        }
        notifyChange(SHUFFLEMODE_CHANGED);
    }

    // ---------------------------------------------------------------- sleep timer

    public void startSleepTimer(int seconds) {
        // Replaces any timer already running.
        handler.removeCallbacks(sleepRunnable);
        // 1000L makes the product a long, so large second counts do not overflow int.
        sleepTimerEnd = SystemClock.elapsedRealtime() + seconds * 1000L;
        handler.postDelayed(sleepRunnable, seconds * 1000L);
    }

    public void cancelSleepTimer() {
        handler.removeCallbacks(sleepRunnable);
        sleepTimerEnd = 0;
    }

    public int getSleepTimerRemaining() {
        if (sleepTimerEnd == 0) {
            return 0;
        }
        // Whole seconds, rounded down: 1500 ms left reads as 1. The max covers the moment between
        // the end time and the runnable actually running.
        return (int) Math.max(0, (sleepTimerEnd - SystemClock.elapsedRealtime()) / 1000);
    }

    // ---------------------------------------------------------------- effects and settings

    public void setEqualizerEnabled(boolean enabled) {
        equalizerEnabled = enabled;
        // When not prepared, the value is applied by the next onPrepared.
        if (prepared) {
            applyEffects();
        }
    }

    public void setReverb(int index) {
        reverbIndex = index;
        if (prepared) {
            applyEffects();
        }
    }

    public void setPlayOnEarphone(boolean enabled) {
        playOnEarphone = enabled;
    }

    /**
     * Switches the equalizer of the player's audio session and attaches the preset reverb (index
     * = PresetReverb preset, 0 none) as the player's auxiliary effect. Devices without these
     * effects throw; playback then goes on without them.
     */
    private void applyEffects() {
        try {
            if (equalizer == null) {
                // Created once, on the session of the player at that time, and reused for later
                // songs.
                equalizer = new Equalizer(0, player.getAudioSessionId());
            }
            equalizer.setEnabled(equalizerEnabled);
            if (reverb == null) {
                // Session 0 is the output mix, where auxiliary effects such as PresetReverb run;
                // the player feeds it through attachAuxEffect.
                reverb = new PresetReverb(0, 0);
            }
            reverb.setPreset((short) reverbIndex);
            reverb.setEnabled(reverbIndex > 0);
            player.attachAuxEffect(reverb.getId());
            // Send level 0 while reverb is off, so the attached effect receives no signal.
            player.setAuxEffectSendLevel(reverbIndex > 0 ? 1.0f : 0.0f);
        } catch (Exception e) {
            Log.e(TAG, "audio effects unavailable", e);
        }
    }

    private void releaseEffects() {
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
        if (reverb != null) {
            reverb.release();
            reverb = null;
        }
    }
}
