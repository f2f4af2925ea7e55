/*
 * Declares recorded-song storage: insert returning a row id, a reactive listing, and delete.
 */
package cos.mos.youtubeplayer.record.model;

import java.util.List;

public abstract class RecordedSongDao {
    abstract public long insert(RecordedSong song);

    abstract io.reactivex.Flowable<List<RecordedSong>> getAll();

    abstract public void delete(RecordedSong music);
}
