/*
 * Supplies ItemListAdapter with its items, loading state and permissions, and receives every user
 * action; the positions passed in are data positions after the adapter's mapping.
 */
package cos.mos.youtubeplayer.utils;

import cos.mos.youtubeplayer.cache.Category;
import cos.mos.youtubeplayer.cache.VideoItem;

import java.util.List;

public interface ItemListCallbacks {
    int getCount();
    VideoItem getItem(int position);
    void toggleFavorite(int position);
    boolean isReadOnly();
    boolean isDeletable();
    void playItem(int position);
    void playNext(int position);
    void shareItem(int position);

    /**
     * isLoading and hasMore together decide whether the adapter shows its loading footer.
     */
    boolean isLoading();
    boolean hasMore();
    void loadMore();

    List<Category> getPlaylists();
    void addItemToPlaylist(int playlistIdx, int itemIdx);
    void createPlaylist(String playlistName, int itemIdx);
    void deleteItem(int position);
    boolean isFavorite(int position);
}
