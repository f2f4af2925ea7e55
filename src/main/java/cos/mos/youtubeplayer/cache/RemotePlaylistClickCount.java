/*
 * Room entity storing an integer count per playlist, keyed by playlist id.
 */
package cos.mos.youtubeplayer.cache;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity
public class RemotePlaylistClickCount {
    @PrimaryKey @NonNull
    public String plid;
    public int count;
}
