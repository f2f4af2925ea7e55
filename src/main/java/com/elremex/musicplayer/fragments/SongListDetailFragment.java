/*
 * Base for pages that show the songs of one media store item, identified by an id in the
 * arguments. A subclass supplies the title, the songs and the sort type. onCreate reads the id;
 * onCreateView then loads the songs and the title with it, fills the list, and shows the empty
 * layout when there are no songs. The shuffle menu item plays the loaded songs with this id and
 * sort type.
 */
package com.elremex.musicplayer.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.elremex.musicplayer.MusicUtils;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.adapters.SongAdapter;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.util.DeviceUtils;
import com.elremex.musicplayer.widgets.FastScroller;

import java.util.List;

/**
 * The album and artist pages: a toolbar titled after the album or artist, the songs with a
 * shuffle header, and a shuffle menu.
 */
abstract class SongListDetailFragment extends SongPageFragment {
    /**
     * The argument key under which withId stores the id and onCreate reads it back.
     */
    static final String ARG_ID = "id";

    protected long id;
    private List<Song> songs;

    protected abstract String loadTitle();

    protected abstract List<Song> loadSongs();

    protected abstract DeviceUtils.SortType getSortType();

    /** The one column of the row with this page's id in a media store table, or "" when none. */
    protected String loadName(Uri table, String column) {
        // Selects the row whose _ID equals the page id, which is bound as a string argument.
        Cursor cursor = getContext().getContentResolver().query(table, new String[]{column},
                BaseColumns._ID + " = ?", new String[]{String.valueOf(id)}, null);
        String name = "";
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first row is read. A SQL NULL in the column comes back from the cursor
                // as null, not as "".
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name;
    }

    /**
     * Pages must be created through this method so the arguments hold the id, because onCreate
     * reads the arguments without a null check.
     */
    static <T extends Fragment> T withId(T fragment, long id) {
        Bundle args = new Bundle();
        args.putLong(ARG_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so loadSongs and loadTitle already see the id.
        id = getArguments().getLong(ARG_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_playlist_detail, container, false);
        Toolbar toolbar = setUpToolbar(rootView);
        // Kept in a field because the shuffle item plays this same list later.
        songs = loadSongs();
        toolbar.setTitle(loadTitle());
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        FastScroller fastScroller = (FastScroller) rootView.findViewById(R.id.fastscroller);
        fastScroller.setRecyclerView(recyclerView);
        recyclerView.setAdapter(new SongAdapter((AppCompatActivity) getActivity(), songs, true, -1, loader));
        rootView.findViewById(R.id.no_songs_layout).setVisibility(songs.isEmpty() ? View.VISIBLE : View.GONE);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops whatever the menu already held, so only the items of the shuffle menu remain.
        menu.clear();
        inflater.inflate(R.menu.shuffle_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_shuffle) {
            // With no songs the tap does nothing, but it is still reported as handled.
            if (!songs.isEmpty()) {
                MusicUtils.playAll(getContext(), DeviceUtils.getSongIds(songs), -1, id, getSortType(), true);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
