/*
 * Declares the read side of the recording history: every stored RecordedItem row.
 */
package cos.mos.youtubeplayer.record.model;

import io.reactivex.Flowable;

import java.util.List;

public abstract class RecordedItemDao {
    public abstract Flowable<List<RecordedItem>> observeItems();
}
