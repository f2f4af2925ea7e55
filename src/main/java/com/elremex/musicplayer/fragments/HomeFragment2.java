/*
 * Builds a search page with an edit field inside the page's toolbar, a song list and an empty
 * layout. Each edit of the field filters the in-memory song list in AppState again and hands the
 * matches to the adapter; nothing is queried from the media store. Matching ignores case using the
 * default locale. The list starts empty and the fast scroller is hidden.
 */
package com.elremex.musicplayer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elremex.musicplayer.R;
import com.elremex.musicplayer.adapters.SongAdapter;
import com.elremex.musicplayer.dataloaders.AppState;
import com.elremex.musicplayer.models.Song;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches the song library: the songs whose title, artist or album contain the typed text.
 */
public class HomeFragment2 extends SongPageFragment implements TextWatcher {
    private SongAdapter adapter;
    private View emptyView;
    EditText searchInput;

    public static Fragment newInstance() {
        return new HomeFragment2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_playlist_detail, container, false);
        Toolbar toolbar = setUpToolbar(rootView);
        searchInput = new EditText(getContext());
        searchInput.setHint(R.string.music_search_hint);
        searchInput.setSingleLine(true);
        searchInput.addTextChangedListener(this);
        toolbar.addView(searchInput, new Toolbar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with an empty list, so nothing shows until text is typed.
        adapter = new SongAdapter((AppCompatActivity) getActivity(), new ArrayList<Song>(), true, -1, loader);
        recyclerView.setAdapter(adapter);
        rootView.findViewById(R.id.fastscroller).setVisibility(View.GONE);
        emptyView = rootView.findViewById(R.id.no_songs_layout);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The query is trimmed and lowered once. For example, "  Love " becomes "love", which
        // matches a title "Lovesong" or an album "Summer Love".
        String query = s.toString().trim().toLowerCase(Locale.getDefault());
        List<Song> found = new ArrayList<>();
        // A blank query leaves found empty, so clearing the field clears the list rather than
        // listing every song.
        if (!query.isEmpty()) {
            for (Song song : AppState.songs) {
                if (contains(song.title, query) || contains(song.artist, query) || contains(song.album, query)) {
                    found.add(song);
                }
            }
        }
        adapter.setSongs(found);
        adapter.notifyDataSetChanged();
        // The empty layout means no matches, so it appears only when a non-blank query found
        // nothing.
        emptyView.setVisibility(found.isEmpty() && !query.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static boolean contains(String field, String query) {
        // A null tag never matches. The tag is lowered with the same locale as the query, so both
        // sides compare alike.
        return field != null && field.toLowerCase(Locale.getDefault()).contains(query);
    }
}
