/*
 * Declares the read side of the recording history: every stored RecordedItem row.
 */
package cos.mos.youtubeplayer.record.model;

import io.reactivex.h;

import java.util.List;

public abstract class RecordedItemDao {
    public abstract h<List<RecordedItem>> observeItems();
}
