package com.elremex.musicplayer.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elremex.musicplayer.R;
import com.elremex.musicplayer.activities.ColorSelectionActivity;
import com.elremex.musicplayer.utils.DeviceUtils;
import com.elremex.musicplayer.utils.ThemeUtils;

public class MainColorFragment extends Fragment {

    private ImageView albumArtView;
    private ProgressBar progressBar;
    TextView titleView;
    int[] tabTitleResIds = {R.string.songs, R.string.playlists, R.string.albums,
            R.string.artists, R.string.folders};

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_color, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) p()).setSupportActionBar(toolbar);
        ActionBar ab = ((AppCompatActivity) p()).getSupportActionBar();
        ab.b(R.drawable.ic_menu);
        ab.a(true);

        view.findViewById(R.id.click_banner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        TabLayout tabLayout = view.findViewById(R.id.tabs);
        for (int i = 0; i < tabTitleResIds.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.a(c(tabTitleResIds[i]));
            tabLayout.a(tab);
        }
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        setupNowPlayingViews(view);

        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        com.afollestad.appthemeengine.a_2.a(this, ThemeUtils.getThemeKey());

        FragmentActivity act = p();
        if (act instanceof ColorSelectionActivity)
            ((ColorSelectionActivity) act).onViewCreated(v);
    }

    private void setupNowPlayingViews(View rootView) {
        albumArtView = rootView.findViewById(R.id.album_art_nowplayingcard);
        albumArtView.setImageDrawable(DeviceUtils.getDefaultAlbumArt(n(), 24));

        progressBar = rootView.findViewById(R.id.song_progress_normal);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar
                .getLayoutParams();
        progressBar.measure(0, 0);
        int top = progressBar.getMeasuredHeight();
        // Shift the bar up by half its height so it straddles the card's top edge
        layoutParams.setMargins(0, -(top / 2), 0, 0);
        progressBar.setLayoutParams(layoutParams);

        titleView = rootView.findViewById(R.id.title);

        titleView.setText("Music title");
    }

    @Override
    public void D() {
        super.D();
    }

    @Override
    public void C() {
        super.C();
        com.afollestad.appthemeengine.a_2.a(this, ThemeUtils.getThemeKey());
    }

    @Override
    public void S_() {
        super.S_();
    }

}
