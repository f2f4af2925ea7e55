/*
 * Room DAO for RemoteChannel rows. The public insert wraps a bare channel id in an entity, and an
 * id that already exists is ignored rather than replaced.
 */
package cos.mos.youtubeplayer.cache;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;

@Dao
public abstract class RemoteChannelDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract void insert(RemoteChannel channel);

    public void insert(String channelId) {
        RemoteChannel newRecommendedPlaylist = new RemoteChannel();
        newRecommendedPlaylist.channelId = channelId;
        insert(newRecommendedPlaylist);
    }
}
