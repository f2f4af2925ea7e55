/*
 * Join entity linking a cached video to the playlist page it appeared on, along with its position
 * in the playlist. The composite key (vid, plid, page_token) lets one video belong to several
 * pages. Cascading foreign keys remove join rows when the referenced video row or page row is
 * deleted.
 */
package cos.mos.youtubeplayer.cache;

import static android.arch.persistence.room.ForeignKey.CASCADE;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.ForeignKey;
import android.arch.persistence.room.Index;
import android.support.annotation.NonNull;

import com.google.api.services.youtube.model.PlaylistItem;

@Entity(tableName = "RemotePlaylistPage_CachedVideo",
        primaryKeys = {"vid", "plid", "page_token"},
        foreignKeys = {
                @ForeignKey(
                        entity = VideoItem.class,
                        parentColumns = "vid",
                        childColumns = "vid",
                        onDelete = CASCADE
                ),
                @ForeignKey(
                        entity = RemotePlaylistPage.class,
                        parentColumns = {"plid", "page_token",},
                        childColumns = {"plid", "page_token"},
                        onDelete = CASCADE
                )
        },
        indices = {@Index({"vid", "plid", "page_token"})})
public class RemotePlaylistCachedVideo {
    // Takes the keys from the video and the page, and the position from the playlist item.
    // playlistItem must therefore be non-null, since its snippet is dereferenced.
    public static RemotePlaylistCachedVideo create(RemotePlaylistPage page,
                                                   VideoItem video,
                                                   PlaylistItem playlistItem) {
        RemotePlaylistCachedVideo joint = new RemotePlaylistCachedVideo();
        joint.vid = video.videoId;
        joint.plid = page.plid;
        joint.pageToken = page.pageToken;
        joint.position = playlistItem.getSnippet().getPosition();
        return joint;
    }

    @NonNull
    public String vid;

    @NonNull
    public String plid;

    @NonNull
    @ColumnInfo(name = "page_token")
    public String pageToken;

    // queryCachedVideos orders its results by this column, so cached pages come back in playlist
    // order.
    public long position;
}
