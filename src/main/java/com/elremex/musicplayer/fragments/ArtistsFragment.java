/*
 * Lists the artists in the media store, each with its song count, in a list with a fast scroller
 * and first-letter sections. refreshContent fills two parallel lists from one cursor, index for
 * index, and then notifies the adapter, whose holders read both lists by position. The list is
 * loaded when the view is built and again each time the page is shown. A tap passes the artist id
 * of the tapped row to FragmentNavigator.
 */
package com.elremex.musicplayer.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elremex.musicplayer.R;
import com.elremex.musicplayer.util.DeviceUtils;
import com.elremex.musicplayer.util.FragmentNavigator;
import com.elremex.musicplayer.widgets.FastScroller;
import com.elremex.musicplayer.widgets.SectionProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The artists page: each artist of the library with its number of songs; a tap opens the artist.
 */
public class ArtistsFragment extends BaseFragment {
    /**
     * For each row, element 0 is the artist id and element 1 is its number of tracks. Entry i here
     * belongs with name i in artistNames.
     */
    private final List<long[]> artistIds = new ArrayList<>();
    private final List<String> artistNames = new ArrayList<>();
    private ArtistAdapter adapter;
    private FastScroller fastScroller;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without storage permission no view is built, so adapter, fastScroller and emptyView stay
        // null. onPageShown checks adapter before refreshing for this reason.
        if (!DeviceUtils.hasStoragePermission()) {
            return null;
        }
        View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        fastScroller = (FastScroller) rootView.findViewById(R.id.fastscroller);
        fastScroller.setRecyclerView(recyclerView);
        emptyView = rootView.findViewById(R.id.no_songs_layout);
        adapter = new ArtistAdapter();
        recyclerView.setAdapter(adapter);
        refreshContent();
        return rootView;
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        if (adapter != null) {
            refreshContent();
        }
    }

    /**
     * Reads the artists (id and song count) from the media store.
     */
    @Override
    protected void refreshContent() {
        // Clearing first stops a reload from appending a second copy of rows already listed.
        artistIds.clear();
        artistNames.clear();
        // Rows come back sorted by artist name, so the first-letter sections shown by the fast
        // scroller appear in alphabetical order.
        Cursor cursor = getContext().getContentResolver().query(
                MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.ArtistColumns.ARTIST,
                        MediaStore.Audio.ArtistColumns.NUMBER_OF_TRACKS},
                null, null, MediaStore.Audio.ArtistColumns.ARTIST);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection: 0 is the id, 1 the name and 2 the track
                // count.
                artistIds.add(new long[]{cursor.getLong(0), cursor.getInt(2)});
                artistNames.add(cursor.getString(1));
            }
            cursor.close();
        }
        adapter.notifyDataSetChanged();
        // With no rows the fast scroller is hidden and the empty layout is shown; with rows it is
        // the reverse.
        fastScroller.setVisibility(artistIds.isEmpty() ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(artistIds.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class ArtistAdapter extends RecyclerView.Adapter<ArtistHolder> implements SectionProvider {

        @Override
        public ArtistHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ArtistHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_album_list, parent, false));
        }

        @Override
        public void onBindViewHolder(ArtistHolder holder, int position) {
            holder.position = position;
            holder.nameView.setText(artistNames.get(position));
            // The count is stored as a long in the pair and cast back to int. The resource then
            // picks the plural form for that number and fills the number in.
            int count = (int) artistIds.get(position)[1];
            holder.countView.setText(getResources().getQuantityString(R.plurals.Nsongs, count, count));
        }

        @Override
        public int getItemCount() {
            return artistIds.size();
        }

        @Override
        public String getSectionName(int position) {
            String name = artistNames.get(position);
            // Returns the first character of the name, so "Beatles" gives "B". A null or empty
            // name gives an empty section.
            return name == null || name.isEmpty() ? "" : name.substring(0, 1);
        }
    }

    private class ArtistHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView nameView;
        final TextView countView;
        /**
         * Set on each bind, so a click reads the row this holder shows right now rather than the
         * row it was created for.
         */
        int position;

        ArtistHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.album_title);
            countView = (TextView) view.findViewById(R.id.album_artist);
            // The album row layout is reused here, with its menu button hidden for artist rows.
            view.findViewById(R.id.popup_menu).setVisibility(View.GONE);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            FragmentNavigator.showArtistWithTransition(getActivity(), artistIds.get(position)[0], null, false);
        }
    }
}
