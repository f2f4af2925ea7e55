package com.elremex.musicplayer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.elremex.musicplayer.R;
import com.elremex.musicplayer.messaging.MessageDispatcher;
import com.elremex.musicplayer.util.MediaLoader;

/**
 * A page of songs opened over the tabs: its own toolbar with a back arrow, and the MediaLoader its
 * song list uses. The player is told when the page opens and closes.
 */
abstract class SongPageFragment extends Fragment {
    MediaLoader loader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loader = new MediaLoader(getContext());
        MessageDispatcher.notifyOverlayOpened();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loader.release();
        MessageDispatcher.notifyOverlayClosed();
    }

    Toolbar setUpToolbar(View rootView) {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return toolbar;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
