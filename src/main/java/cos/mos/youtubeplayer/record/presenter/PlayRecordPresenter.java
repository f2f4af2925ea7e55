/*
 * Plays a list of recorded songs one at a time through a single MediaPlayer and feeds the view its
 * state. setQueue creates the player, and prepareCurrent loads, starts and announces the track at
 * currentIndex. next and previous move that index with wrap-around and load again. The prepared
 * flag gates play/pause, seek, pause and the numeric position queries, while the deleting flag
 * makes user actions return early as a delete runs on an IO thread. Positions reach the view as
 * whole seconds or mm:ss text, and a main-thread loop asks the view to refresh progress every 100
 * ms until release.
 */
package cos.mos.youtubeplayer.record.presenter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.record.contract.RecordContract;
import cos.mos.youtubeplayer.record.model.RecordedSong;
import cos.mos.youtubeplayer.utils.AnalyticsTracker;
import cos.mos.youtubeplayer.utils.AppDatabase;
import cos.mos.youtubeplayer.utils.Logger;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PlayRecordPresenter implements RecordContract.RecordPresenter {
    private static final long POSITION_UPDATE_INTERVAL = 100;
    private final RecordContract.RecordView view;
    private final Context context;
    private MediaPlayer player;
    private int currentIndex;
    private boolean prepared = false;
    private List<RecordedSong> playlist;
    /**
     * Bound to the main looper so the progress runnable runs on the UI thread; release clears
     * every pending callback on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True from the start of delete until its async work succeeds or fails; togglePlayPause, next,
     * previous, seekTo, share and delete return at once while it is set.
     */
    private boolean deleting;

    PlayRecordPresenter(RecordContract.RecordView view, Context context) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void setQueue(List<RecordedSong> playlist, int index) {
        player = new MediaPlayer();
        // On completion the view refreshes its play state and the player rewinds to 0, so the
        // track stays loaded and a later start replays it from the beginning; playback does not
        // advance to the next song.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                view.updatePlayState();
                mediaPlayer.seekTo(0);
            }
        });
        currentIndex = index;
        this.playlist = playlist;
        prepareCurrent();
    }

    /**
     * reset clears the previous source, and prepared is cleared before loading so a failing
     * setDataSource or prepare leaves it false and the guarded methods fall back to their
     * defaults. prepare runs synchronously on the calling thread. On IOException only a toast is
     * shown: nothing starts and the view is not told about the new song.
     */
    private void prepareCurrent() {
        try {
            player.reset();
            prepared = false;
            player.setDataSource(playlist.get(currentIndex).path);
            player.prepare();
            prepared = true;
            startPlayback();
            startProgressUpdates();
            view.showSong();
        } catch (IOException e) {
            Toast.makeText(context, "Error occurred while loading music", Toast.LENGTH_SHORT).show();
        }
    }

    private void startPlayback() {
        player.start();
        view.updatePlayState();
    }

    private void startProgressUpdates() {
        // The runnable posts itself again after each run, so progress updates continue every 100
        // ms until release removes it from the handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                view.updateProgress();
                handler.postDelayed(this, POSITION_UPDATE_INTERVAL);
            }
        });
    }

    private void moveToNext() {
        // Wraps past the end, e.g. with 3 songs index 2 becomes (2 + 1) % 3 = 0.
        currentIndex = (currentIndex + 1) % playlist.size();
        prepareCurrent();
    }

    @Override
    public void release() {
        // Pending progress runnables are removed first so none runs against the released player.
        handler.removeCallbacksAndMessages(null);
        player.release();
        prepared = false;
    }

    @Override
    public void togglePlayPause() {
        if (deleting) return;
        if (prepared) {
            AnalyticsTracker.logGroupItem("KARAOKE_RECORDING", "Play/Pause");
            if (player.isPlaying()) {
                pausePlayback();
                // Pushes the paused position to the view at once instead of waiting for the next
                // tick.
                view.updateProgress();
            } else {
                startPlayback();
            }
        }
    }

    private void pausePlayback() {
        player.pause();
        view.updatePlayState();
    }

    @Override
    public void next() {
        if (deleting) return;
        AnalyticsTracker.logGroupItem("KARAOKE_RECORDING", "Prev/Next");
        moveToNext();
    }

    @Override
    public void previous() {
        if (deleting) return;
        AnalyticsTracker.logGroupItem("KARAOKE_RECORDING", "Prev/Next");
        moveToPrevious();
    }

    private void moveToPrevious() {
        // Wraps before the start: with 3 songs, index 0 becomes 3 and then 2; any other index just
        // drops by one.
        int i = currentIndex;
        if (i == 0) i = playlist.size();
        --i;
        currentIndex = i;
        prepareCurrent();
    }

    @Override
    public void seekTo(int position) {
        if (deleting) return;
        if (prepared) {
            AnalyticsTracker.logGroupItem("KARAOKE_RECORDING", "Seek");
            // The view passes seconds while MediaPlayer seeks in milliseconds, e.g. 75 becomes
            // 75000.
            player.seekTo(position * 1000);
        }
    }

    @Override
    public int getDuration() {
        // Returns 100 when nothing is prepared or the player reports -1 for the duration;
        // otherwise whole seconds, truncated, e.g. 185400 ms gives 185.
        if (!prepared) return 100;
        final int duration = player.getDuration();
        if (duration == -1) return 100;
        return duration / 1000;
    }

    @Override
    public int getPosition() {
        if (!prepared) return 0;
        return player.getCurrentPosition() / 1000;
    }

    @Override
    public String getPositionText() {
        return formatTime(player.getCurrentPosition());
    }

    @Override
    public String getDurationText() {
        // A reported duration of -1 is shown as "00:00"; any other value is formatted as mm:ss.
        if (player.getDuration() == -1) return "00:00";
        return formatTime(player.getDuration());
    }

    @Override
    public Uri getArtwork() {
        return playlist.get(currentIndex).getAlbumArtUri();
    }

    @Override
    public String getName() {
        return playlist.get(currentIndex).name;
    }

    @Override
    public String getTimestamp() {
        return playlist.get(currentIndex).getFormattedTimestamp();
    }

    @Override
    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    @Override
    public void share() {
        if (deleting) return;

        AnalyticsTracker.logGroupItem("KARAOKE_RECORDING", "Share");

        // The file is exposed as a content URI through FileProvider using the authority from
        // resources. FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read it, and the view
        // starts the chooser.
        File recordFile = new File(playlist.get(currentIndex).path);
        String authority = context.getString(R.string.file_provider_authority);
        Uri contentUri = FileProvider.getUriForFile(context, authority, recordFile);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/aac");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        Intent chooser = Intent.createChooser(shareIntent, context.getString(R.string.share_with));
        view.startIntent(chooser);
    }

    @Override
    public void delete() {
        if (deleting) return;
        // Set before anything else so repeated taps and other user actions are ignored until the
        // async work ends; stopping the player and clearing prepared makes the queries return
        // their defaults.
        deleting = true;
        player.stop();
        prepared = false;
        final RecordedSong song;
        try {
            song = playlist.get(currentIndex);
        } catch (IndexOutOfBoundsException e) {
            return;
        }
        AnalyticsTracker.logGroupItem("KARAOKE_RECORDING", "Delete");
        // File and database deletion run on the IO scheduler; a file that cannot be deleted is
        // only logged, and its database row is still removed.
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                if (!new File(song.path).delete()) {
                    Logger.error("PlayRecordFragment", "song file not deleted.");
                }
                AppDatabase.getInstance().getRecordedSongDao().delete(song);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
            @Override
            public void run() throws Exception {
                // Runs on the main thread after success: the entry at currentIndex leaves the list
                // and the view is closed.
                playlist.remove(currentIndex);
                deleting = false;
                view.finishView();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.debug("PlayRecordPresenter", "delete song failed", throwable);
                // Clearing the flag lets the user act again, though the player stays stopped and
                // unprepared.
                deleting = false;
            }
        });
    }

    @Override
    public void close() {
        view.finishView();
    }

    @Override
    public void pause() {
        // Only pauses a prepared player, so calls before loading or after delete do nothing.
        if (prepared) pausePlayback();
    }

    /**
     * Truncates to whole seconds and does not cap minutes, e.g. 125000 ms gives "02:05" and
     * 3725000 ms gives "62:05".
     */
    private String formatTime(int milliseconds) {
        int seconds = milliseconds / 1000;
        long minute = seconds / 60;
        long second = seconds % 60;
        return String.format("%02d:%02d", minute, second);
    }
}
