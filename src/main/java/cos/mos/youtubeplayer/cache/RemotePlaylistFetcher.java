package cos.mos.youtubeplayer.cache;

import android.text.TextUtils;

import com.google.a.b.a.a.e;
import com.google.a.b.a.a.l;

import cos.mos.youtubeplayer.utils.AppDatabase;

import io.reactivex.u;
import io.reactivex.v;

import java.util.List;

public class RemotePlaylistFetcher {
    public static u<List<RemotePlaylist>> getPlaylists(final List<String> plids) {
        return AppDatabase.getInstance().getSettingsDao().getPlaylists(plids)
                .b(new io.reactivex.c.f<List<RemotePlaylist>, List<RemotePlaylist>>() {
                    @Override
                    public List<RemotePlaylist> a(List<RemotePlaylist> playlists) throws Exception {
                        // Validate cached data and fetch remote data then emit remote result
                        if (playlists.size() != plids.size()) {
                            // Remote fetch and emit remote result
                            throw new Exception("Cache missed");
                        }
                        return playlists;
                    }
                }).a(
                        fetchRemotePlaylists(plids).b(parsePlaylists())
                );
    }

    private static u<l> fetchRemotePlaylists(final List<String> plids) {
        return u.a(new io.reactivex.x<l>() {
            @Override
            public void a(v<l> emitter) throws Exception {
                emitter.a(YoutubeApiHelper.buildYouTubeService()
                        .i()
                        .a("snippet,contentDetails")
                        .a(TextUtils.join(",", plids))
                        .f());
            }
        });
    }

    private static io.reactivex.c.f<l,
            List<RemotePlaylist>> parsePlaylists() {
        return new io.reactivex.c.f<l, List<RemotePlaylist>>() {
            @Override
            public List<RemotePlaylist> a(l playlistsRes) throws Exception {
                return io.reactivex.o.a(playlistsRes.a())
                        .a(new io.reactivex.c.f<e,
                                RemotePlaylist>() {
                            @Override
                            public RemotePlaylist a(e item) throws Exception {
                                RemotePlaylist remotePlaylist = RemotePlaylist.fromPlaylistItem(item);
                                remotePlaylist.save();
                                return remotePlaylist;
                            }
                        }).a().a();
            }
        };
    }
}
