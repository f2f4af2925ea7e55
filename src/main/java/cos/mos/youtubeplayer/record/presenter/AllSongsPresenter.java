/*
 * Loads the device's song list for display and starts a recording screen for a chosen song.
 * onActivated subscribes to createSongsSingle on the io scheduler, stores the filtered list on the
 * main thread and notifies the callback, while getState and getItem serve that list by position. A
 * ContentObserver reloads on media changes while the callback is attached, and stop cancels any
 * load still in flight.
 */
package cos.mos.youtubeplayer.record.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cos.mos.youtubeplayer.record.RecordActivity;
import cos.mos.youtubeplayer.record.contract.PlayerContract.PlayerCallback;
import cos.mos.youtubeplayer.record.contract.PlayerContract.PlayerController;
import cos.mos.youtubeplayer.record.model.Song;
import cos.mos.youtubeplayer.utils.AnalyticsTracker;
import cos.mos.youtubeplayer.utils.Logger;

import io.reactivex.Single;

import java.util.List;

public class AllSongsPresenter extends MediaObserver implements PlayerController {
    private final Context context;
    private final PlayerCallback callback;
    private List<Song> songs;
    protected io.reactivex.disposables.Disposable disposable;
    private boolean loading;

    SongsChangeObserver observer;

    private boolean pendingRefresh = true;

    /**
     * Handler on the main looper makes onChange, and so onActivated and the flag write, run on the
     * main thread like the subscribe callbacks.
     */
    private class SongsChangeObserver extends ContentObserver {
        SongsChangeObserver() {
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (callback.isAttached()) {
                onActivated();
            } else {
                pendingRefresh = true;
            }
        }
    }

    AllSongsPresenter(Context context, PlayerCallback callback) {
        super(context);
        observer = new SongsChangeObserver();
        this.context = context;
        this.callback = callback;
    }

    @Override
    public int getState() {
        // Returns 0 until the first load finishes, since songs stays null until then.
        return songs == null ? 0 : songs.size();
    }

    @Override
    public Song getItem(int position) {
        // Callers must pass a position below getState(); before the first load this throws because
        // songs is null.
        return songs.get(position);
    }

    @Override
    public void stop() {
        super.stop();
        // Disposing stops a pending load from writing songs or calling back after stop.
        if (disposable != null)
            disposable.dispose();
    }

    @Override
    public void onSingClick(int position) {
        AnalyticsTracker.logGroupItem("KARAOKE_ALL_SONGS", "Sing");
        startRecordActivity(position);
    }

    void startRecordActivity(int position) {
        // context must be an Activity because the launch is cast to one; the result comes back
        // under request code 101.
        Intent intent = new Intent(context, RecordActivity.class);
        intent.putExtra("music", getItem(position));
        ((Activity) context).startActivityForResult(intent, 101);
    }

    /**
     * Subclasses override this to narrow the song source; the base uses all tracks passed through
     * Song.musicFileFilter.
     */
    protected Single<List<Song>> createSongsSingle() {
        return Song.observeTracks(context)
                .map(Song.musicFileFilter);
    }

    @Override
    protected void onActivated() {
        // A load still running is disposed so an older, slower result cannot overwrite a newer
        // one.
        if (loading) {
            disposable.dispose();
        }
        loading = true;
        disposable = createSongsSingle()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<List<Song>>() {
                    @Override
                    public void accept(List<Song> songs) throws Exception {
                        loading = false;
                        AllSongsPresenter.this.songs = songs;
                        // The list is stored before the callback is told, so the callback can
                        // already read it through getState and getItem.
                        callback.onDetached();
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loading = false;
                        Logger.error("AllSongsPresenter", "Error occurred while fetching songs.", throwable);
                        Toast.makeText(context, "Error occurred", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected boolean shouldRefresh() {
        return callback.isAttached();
    }
}
