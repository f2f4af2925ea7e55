/*
 * Room entity whose only column, channel_id, is the text primary key of each stored channel row.
 */
package cos.mos.youtubeplayer.cache;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * Data holder for a remote channel
 */
@Entity
public class RemoteChannel {
    @PrimaryKey @NonNull
    @ColumnInfo(name = "channel_id")
    public String channelId;
}
