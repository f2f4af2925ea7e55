/*
 * Shows the recordings whose files still exist and opens a player on one of them. releaseAlbums
 * subscribes to RecordedSong.loadExistingSongs, which emits again whenever the table changes, and
 * each emission replaces the contents of songs before the view is refreshed; clearAlbums cancels
 * that subscription. removeAlbum passes the whole list plus the chosen position to
 * PlayRecordActivity.
 */
package cos.mos.youtubeplayer.record.presenter;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cos.mos.youtubeplayer.record.PlayRecordActivity;
import cos.mos.youtubeplayer.record.contract.AlbumContract.AlbumPresenter;
import cos.mos.youtubeplayer.record.contract.AlbumContract.AlbumView;
import cos.mos.youtubeplayer.record.model.RecordedSong;

import java.util.ArrayList;
import java.util.List;

public class RecordedSongsPresenter implements AlbumPresenter {
    private final Context context;
    private final AlbumView view;
    /**
     * Starts empty and is cleared and refilled in place, so it is never null and stays the same
     * object.
     */
    private ArrayList<RecordedSong> songs = new ArrayList<>();
    private io.reactivex.disposables.Disposable disposable;

    RecordedSongsPresenter(Context context, AlbumView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public int getAlbumCount() {
        return songs == null ? 0 : songs.size();
    }

    @Override
    public RecordedSong getAlbum(int position) {
        return songs.get(position);
    }

    @Override
    public void clearAlbums() {
        if (disposable != null) {
            disposable.dispose();
            // Setting null lets the next releaseAlbums subscribe again.
            disposable = null;
        }
    }

    @Override
    public void releaseAlbums() {
        // With a subscription already active, the current list is only redrawn instead of starting
        // a second one.
        if (disposable != null) {
            view.showAlbumEmpty();
        } else {
            disposable = RecordedSong.loadExistingSongs()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<List<RecordedSong>>() {
                        @Override
                        public void accept(List<RecordedSong> songs1) throws Exception {
                            songs.clear();
                            songs.addAll(songs1);
                            view.showAlbumEmpty();
                        }
                    }, new io.reactivex.functions.Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // An error ends the stream but disposable stays set, so releaseAlbums
                            // will not resubscribe until clearAlbums runs.
                            Toast.makeText(context, "Error occurred while fetching recorded items",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    @Override
    public void refreshAlbums() {
    }

    @Override
    public void removeAlbum(int position) {
        Intent intent = new Intent(context, PlayRecordActivity.class);
        intent.putExtra("RECORDED_SONGS", songs);
        // INIT_ID carries the list index, not the recording's database id.
        intent.putExtra("INIT_ID", position);
        context.startActivity(intent);
    }
}
