/*
 * Returns metadata for a list of playlist ids. It prefers rows that pass the DAO's freshness
 * cutoff, and otherwise fetches all ids in one playlists.list call and saves each result. The
 * cache is accepted only when it returns exactly as many rows as ids were requested. Any shortfall
 * or database error falls through to the remote path.
 */
package cos.mos.youtubeplayer.cache;

import android.text.TextUtils;

import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistListResponse;

import cos.mos.youtubeplayer.utils.AppDatabase;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.util.List;

public class RemotePlaylistFetcher {
    /**
     * For three ids with only two fresh rows cached, the size check throws and all three ids are
     * fetched again from the API.
     */
    public static Single<List<RemotePlaylist>> getPlaylists(final List<String> plids) {
        return AppDatabase.getInstance().getRemotePlaylistDao().getPlaylists(plids)
                .map(new io.reactivex.functions.Function<List<RemotePlaylist>, List<RemotePlaylist>>() {
                    @Override
                    public List<RemotePlaylist> apply(List<RemotePlaylist> playlists) throws Exception {
                        // Validate cached data and fetch remote data then emit remote result
                        if (playlists.size() != plids.size()) {
                            // Remote fetch and emit remote result
                            throw new Exception("Cache missed");
                        }
                        // The cached list is returned in database order, which need not match
                        // plids.
                        return playlists;
                    }
                }).onErrorResumeNext(
                        fetchRemotePlaylists(plids).map(parsePlaylists())
                );
    }

    /**
     * Single.create defers the playlists.list call until subscription, and an exception from
     * execute becomes the Single's error. The ids are sent comma-joined in a single request.
     */
    private static Single<PlaylistListResponse> fetchRemotePlaylists(final List<String> plids) {
        return Single.create(new io.reactivex.SingleOnSubscribe<PlaylistListResponse>() {
            @Override
            public void subscribe(SingleEmitter<PlaylistListResponse> emitter) throws Exception {
                emitter.onSuccess(YoutubeApiHelper.buildYouTubeService()
                        .playlists()
                        .list("snippet,contentDetails")
                        .setId(TextUtils.join(",", plids))
                        .execute());
            }
        });
    }

    /**
     * Converts each returned playlist and saves it with replace semantics. blockingGet on the
     * synchronous Observable runs the whole conversion on the calling thread. Ids that the API
     * does not return are simply absent, so the list can be shorter than plids.
     */
    private static io.reactivex.functions.Function<PlaylistListResponse,
            List<RemotePlaylist>> parsePlaylists() {
        return new io.reactivex.functions.Function<PlaylistListResponse, List<RemotePlaylist>>() {
            @Override
            public List<RemotePlaylist> apply(PlaylistListResponse playlistsRes) throws Exception {
                return io.reactivex.Observable.fromIterable(playlistsRes.getItems())
                        .map(new io.reactivex.functions.Function<Playlist,
                                RemotePlaylist>() {
                            @Override
                            public RemotePlaylist apply(Playlist item) throws Exception {
                                RemotePlaylist remotePlaylist = RemotePlaylist.fromPlaylistItem(item);
                                remotePlaylist.save();
                                return remotePlaylist;
                            }
                        }).toList().blockingGet();
            }
        };
    }
}
