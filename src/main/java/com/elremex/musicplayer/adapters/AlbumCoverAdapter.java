/*
 * Pages album cover fragments, one per entry in albumIds, and caches each created fragment in a
 * map keyed by its position. setAlbumIds replaces the ids and clears that cache.
 * notifyDataSetChanged sets pendingCount to the page count, so the next that many getItemPosition
 * calls return POSITION_NONE and those pages are built again. setPendingListener gives a
 * cover-ready listener to the fragment at a position, or holds it until instantiateItem creates
 * that position. Each CoverFragment loads its art, records the bitmap through setCover, and
 * reports it to its listener either at once or when loading finishes.
 */
package com.elremex.musicplayer.adapters;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elremex.musicplayer.MusicPlayerApp;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.dataloaders.AppState;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

public class AlbumCoverAdapter extends CoverPagerBase {
    public static final String TAG = "b";
    private CoverFragment.OnCoverReadyListener listener;

    private long[] albumIds;
    /**
     * The keys are positions widened to Long, not ids, so the cache is cleared whenever the ids
     * change.
     */
    private Map<Long, CoverFragment> fragments = new HashMap<>();
    /**
     * A listener waiting for its page, and that page's position, or -1 when none is waiting.
     */
    private int pendingPosition = -1;
    /**
     * How many getItemPosition calls will still report POSITION_NONE after the last data change.
     */
    private int pendingCount = 0;

    public AlbumCoverAdapter(android.support.v4.app.FragmentManager fm, long[] albumIds) {
        super(fm);
        this.albumIds = albumIds;
        this.fragments.clear();
    }

    public long getAlbumId(int index) {
        return albumIds[index];
    }

    public void setAlbumIds(long[] albumIds) {
        this.albumIds = albumIds;
        this.fragments.clear();
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // For example, with 5 ids the next 5 getItemPosition calls return POSITION_NONE, and later
        // calls use the default behaviour.
        pendingCount = getCount();
        super.notifyDataSetChanged();
    }

    // After a data change, each page is reported as gone once so it gets recreated
    @Override
    public int getItemPosition(Object object) {
        if (pendingCount > 0) {
            pendingCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public Fragment getItem(int position) {
        // The position is cast to long because the map's keys are Long.
        CoverFragment f = fragments.get((long) position);
        if (f == null) {
            f = CoverFragment.newInstance(albumIds[position]);
            fragments.put((long) position, f);
        }
        return f;
    }

    @Override
    public int getCount() {
        return albumIds == null ? 0 : albumIds.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object instantiateItem = super.instantiateItem(container, position);
        // Hands the waiting listener over once the page for its position has been instantiated.
        if (listener != null && pendingPosition == position) {
            setPendingListener(listener, pendingPosition);
        }
        return instantiateItem;
    }

    public void setPendingListener(CoverFragment.OnCoverReadyListener listener, int pos) {
        CoverFragment f = (CoverFragment) getFragment(pos);
        if (f != null) {
            // Clears the pending state before handing the listener over, so it is delivered only
            // once.
            this.listener = null;
            this.pendingPosition = -1;
            f.setCoverListener(listener, pos);
        } else {
            this.listener = listener;
            this.pendingPosition = pos;
        }
    }

    public static class CoverFragment extends Fragment {
        private final static String SONG_ARG = "song";
        /**
         * Filled from the arguments in onCreate, and -1 if the argument is missing.
         */
        private Long songId;

        private Bitmap cover;
        private boolean coverReady;
        private OnCoverReadyListener listener;

        private int position;

        ImageView coverView;

        public static CoverFragment newInstance(long songId) {
            CoverFragment frag = new CoverFragment();
            Bundle args = new Bundle();
            args.putLong(SONG_ARG, songId);
            frag.setArguments(args);
            return frag;
        }


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The value stored by newInstance is an entry of albumIds.
            songId = getArguments().getLong(SONG_ARG, -1);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view;
            view = inflater.inflate(R.layout.fragment_album_cover, container, false);
            coverView = (AppCompatImageView) view.findViewById(R.id.album_art);

            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            loadCover();
        }

        private void loadCover() {
            if (DeviceUtils.shouldLoadAlbumArt()) {
                Song song = AppState.getSong(songId);
                // The stored id is looked up with AppState.getSong. A missing song gives -1, which
                // leads to the default art.
                long albumId = song == null ? -1 : song.albumId;
                if (albumId >= 0) {
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(DeviceUtils.getAlbumArtUri(albumId).toString(), coverView, new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                            .cacheInMemory(DeviceUtils.isImageCacheEnabled())
                            .build(), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            setCover(loadedImage);

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                            Log.e(TAG, "onLoadingFailed: " );
                            coverView.setImageResource(R.drawable.default_albumart_for_playing);
                            // On failure the view shows the default drawable and the listener
                            // still receives the default art bitmap.
                            setCover(DeviceUtils.getDefaultAlbumArt(MusicPlayerApp.appContext));
                        }
                    });
                } else {
                    coverView.setImageDrawable(DeviceUtils.getDefaultAlbumArt(MusicPlayerApp.appContext, 144));
                    setCover(DeviceUtils.getDefaultAlbumArt(MusicPlayerApp.appContext));
                }
            } else {
                coverView.setImageDrawable(DeviceUtils.getDefaultAlbumArt(MusicPlayerApp.appContext, 144));
                // When album art is turned off, the listener is still notified, with a null cover.
                setCover((Bitmap) null);
            }
        }

        /**
         * Marks the cover as ready and notifies the waiting listener once. The listener is then
         * cleared so it is not called again.
         */
        private void setCover(Bitmap bitmap) {
            cover = bitmap;
            coverReady = true;
            if (listener != null) {
                listener.onCoverReady(cover, position);
                listener = null;
            }
        }

        /**
         * If the cover is already ready, the listener is called at once with pos and is not
         * stored. Otherwise it waits for setCover.
         */
        public void setCoverListener(OnCoverReadyListener listener, int pos) {
            if (coverReady) {
                listener.onCoverReady(cover, pos);
            } else {
                this.listener = listener;
                this.position = pos;
            }
        }

        public interface OnCoverReadyListener {
            void onCoverReady(Bitmap cover, int pos);
        }
    }


}
