/*
 * Builds a static preview of the main screen: a toolbar with a menu icon, a scrollable tab strip
 * with one tab per entry in tabTitleResIds, and a now-playing card with default album art and a
 * fixed title. After the view exists it applies the theme and, when hosted by
 * ColorSelectionActivity, hands that activity the root view. The theme call runs again on every
 * resume.
 */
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
import com.elremex.musicplayer.util.DeviceUtils;
import com.elremex.musicplayer.util.ThemeUtils;

public class MainColorFragment extends Fragment {

    private ImageView albumArtView;
    private ProgressBar progressBar;
    TextView titleView;
    /**
     * Tabs are added in this array's order, one per entry.
     */
    int[] tabTitleResIds = {R.string.songs, R.string.playlists, R.string.albums,
            R.string.artists, R.string.folders};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_color, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The toolbar set just above becomes the support action bar, so these calls style it.
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_menu);
        ab.setDisplayHomeAsUpEnabled(true);

        view.findViewById(R.id.click_banner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        TabLayout tabLayout = view.findViewById(R.id.tabs);
        for (int i = 0; i < tabTitleResIds.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(getString(tabTitleResIds[i]));
            tabLayout.addTab(tab);
        }
        // Scrollable mode lets all five tabs keep their width instead of being squeezed to fit the
        // screen.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        setupNowPlayingViews(view);

        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        com.afollestad.appthemeengine.a_2.a(this, ThemeUtils.getThemeKey());

        FragmentActivity act = getActivity();
        // Only this host activity receives the inflated root view; any other host skips the call.
        if (act instanceof ColorSelectionActivity)
            ((ColorSelectionActivity) act).onViewCreated(v);
    }

    private void setupNowPlayingViews(View rootView) {
        albumArtView = rootView.findViewById(R.id.album_art_nowplayingcard);
        // The card always starts with the default album art, requested at 24.
        albumArtView.setImageDrawable(DeviceUtils.getDefaultAlbumArt(getContext(), 24));

        progressBar = rootView.findViewById(R.id.song_progress_normal);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar
                .getLayoutParams();
        // Passing 0 for both specs means MeasureSpec.UNSPECIFIED, which yields the bar's natural
        // height before any layout pass. For example, a height of 10 gives a top margin of -5.
        progressBar.measure(0, 0);
        int top = progressBar.getMeasuredHeight();
        // Shift the bar up by half its height so it straddles the card's top edge
        layoutParams.setMargins(0, -(top / 2), 0, 0);
        progressBar.setLayoutParams(layoutParams);

        titleView = rootView.findViewById(R.id.title);

        titleView.setText("Music title");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The theme is applied again on each resume, on top of the call in onViewCreated.
        com.afollestad.appthemeengine.a_2.a(this, ThemeUtils.getThemeKey());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
