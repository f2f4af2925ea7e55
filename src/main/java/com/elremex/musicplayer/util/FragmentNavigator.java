/*
 * Switches the screen shown in the activity's fragment container and starts other activities. Each
 * show method casts the Activity to AppCompatActivity, so callers must pass one. It does nothing
 * unless HomeFragment.isVisible is true, though album and artist also proceed when replace is
 * true. Each builds one transaction with the same four push and pop animations and passes the
 * fragment now in containerId to transaction.hide. It then adds the new fragment under containerId
 * and ends with the chained addToBackStack((String) null).commit() calls.
 */
package com.elremex.musicplayer.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;
import android.view.View;

import com.elremex.musicplayer.R;
import com.elremex.musicplayer.activities.SettingsActivity;
import com.elremex.musicplayer.fragments.AlbumFragment;
import com.elremex.musicplayer.fragments.ArtistFragment;
import com.elremex.musicplayer.fragments.HomeFragment;
import com.elremex.musicplayer.fragments.HomeFragment2;
import com.elremex.musicplayer.fragments.PlaylistDetailFragment;
import com.elremex.musicplayer.fragments.PlaylistDetailFragment2;
import com.elremex.musicplayer.messaging.MessageDispatcher;
import com.elremex.musicplayer.models.Song;

import java.util.List;

public class FragmentNavigator {

/**
 * Static and shared by every show method, so setContainerId changes the target for all later
 * navigation from anywhere.
 */
private static int containerId = R.id.fragment_container;

public static void setContainerId(int newContainerId) {
    containerId = newContainerId;
}

public static void showAlbumWithTransition(Activity activity, long albumId,
      Pair<View, String> imagePair, boolean replace) {
    // The replace flag lets album navigation proceed even when HomeFragment is not visible.
    if (HomeFragment.isVisible || replace) {
        AppCompatActivity parentActivity = (AppCompatActivity) activity;

        FragmentTransaction transaction = parentActivity.getSupportFragmentManager()
              .beginTransaction();

        transaction.setCustomAnimations(R.anim.activity_push_in, R.anim.activity_push_out,
              R.anim.activity_pop_in, R.anim.activity_pop_out);

        Fragment albumFragment = AlbumFragment.newInstance(albumId, false, null);
        // Looked up right before the new fragment is added, so it is whatever occupies containerId
        // now. It is null when the container is empty, and then only the new fragment is added.
        Fragment currentFragment = parentActivity.getSupportFragmentManager().findFragmentById(containerId);
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        transaction.add(containerId, albumFragment);
        transaction.addToBackStack((String)null).commit();
    }
}

public static void showSongListFragment(Activity activity, String folderPath, List<Song> songs) {
    if (HomeFragment.isVisible) {
        AppCompatActivity parentActivity = (AppCompatActivity) activity;
        FragmentTransaction transaction = parentActivity.getSupportFragmentManager()
              .beginTransaction();

        transaction.setCustomAnimations(R.anim.activity_push_in, R.anim.activity_push_out,
              R.anim.activity_pop_in, R.anim.activity_pop_out);

        // The song list and folder path go straight to PlaylistDetailFragment; no songs are loaded
        // here.
        Fragment nextFragment = PlaylistDetailFragment.newInstance(songs, folderPath);

        Fragment currentFragment = parentActivity.getSupportFragmentManager().findFragmentById(containerId);
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        transaction.add(containerId, nextFragment);
        transaction.addToBackStack((String)null).commit();
    }
}

public static void showPlaylistFragment(Activity activity, long id, String playlistTitle) {
    if (HomeFragment.isVisible) {
        AppCompatActivity parentActivity = (AppCompatActivity) activity;
        FragmentTransaction transaction = parentActivity.getSupportFragmentManager()
              .beginTransaction();

        transaction.setCustomAnimations(R.anim.activity_push_in, R.anim.activity_push_out,
              R.anim.activity_pop_in, R.anim.activity_pop_out);

        // PlaylistDetailFragment2 receives only the playlist id and title, with no song list.
        Fragment nextFragment = PlaylistDetailFragment2.newInstance(id, playlistTitle);
        Fragment currentFragment = parentActivity.getSupportFragmentManager().findFragmentById(containerId);
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        transaction.add(containerId, nextFragment);
        transaction.addToBackStack((String)null).commit();
    }
}

public static void showHomeFragment(Activity activity) {
    if (HomeFragment.isVisible) {
        AppCompatActivity parentActivity = (AppCompatActivity) activity;
        FragmentTransaction transaction = parentActivity.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.activity_push_in, R.anim.activity_push_out,
              R.anim.activity_pop_in, R.anim.activity_pop_out);
        // Shows HomeFragment2, but still only while HomeFragment.isVisible is true.
        Fragment nextFragment = HomeFragment2.newInstance();
        Fragment currentFragment = parentActivity.getSupportFragmentManager().findFragmentById(containerId);
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        transaction.add(containerId, nextFragment);
        transaction.addToBackStack((String)null).commit();
    }
}

public static void showArtistWithTransition(Activity activity, long artistId,
      Pair<View, String> imagePair, boolean replace) {
    if (HomeFragment.isVisible || replace) {
        AppCompatActivity parentActivity = (AppCompatActivity) activity;

        FragmentTransaction transaction = parentActivity.getSupportFragmentManager()
              .beginTransaction();

        transaction.setCustomAnimations(R.anim.activity_push_in, R.anim.activity_push_out,
              R.anim.activity_pop_in, R.anim.activity_pop_out);

        // Mirrors showAlbumWithTransition, building ArtistFragment from artistId.
        Fragment albumFragment = ArtistFragment.newInstance(artistId, false, null);
        Fragment currentFragment = parentActivity.getSupportFragmentManager().findFragmentById(containerId);
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        transaction.add(containerId, albumFragment);
        transaction.addToBackStack((String)null).commit();
    }
}

public static void startActivityFor(Activity activity, Class<?> cls) {
    // A plain explicit intent with no extras or flags.
    Intent intent = new Intent(activity, cls);
    activity.startActivity(intent);
}

/**
 * Only builds the intent, with action navigate_nowplaying and the activity class that
 * MessageDispatcher supplies; the caller decides how to start or wrap it.
 */
public static Intent createNowPlayingIntent(Context context) {
    Intent intent = new Intent(context, MessageDispatcher.getActivityClass());
    intent.setAction("navigate_nowplaying");
    return intent;
}

public static void openSettings(Activity activity) {
    // Targets SettingsActivity with action navigate_settings and starts it at once.
    Intent settingsIntent = new Intent(activity, SettingsActivity.class);
    settingsIntent.setAction("navigate_settings");
    activity.startActivity(settingsIntent);

}


}
