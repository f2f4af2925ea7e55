/*
 * Static helpers used across the player: API-level checks, string and pixel formatting, MediaStore
 * queries and deletes for songs and playlists, sharing, bitmap conversion and ringtone setting.
 * Special playlists are identified by the negative PLAYLIST_ID constants. getSongsForPlaylistId
 * and performSpecialPlaylistAction route those ids to loaders or to the recently-played,
 * top-tracks, last-added and favorites stores. Deleting goes from confirmDeleteSongs to
 * deleteSongs, which clears the queue and stores, removes MediaStore rows and files, then
 * broadcasts a change. The only mutable state is the cached default album art bitmap.
 */
package com.elremex.musicplayer.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elremex.musicplayer.MusicPlayerApp;
import com.elremex.musicplayer.MusicUtils;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.db.DoodleSQliteManager;
import com.elremex.musicplayer.dataloaders.AllSongsLoader;
import com.elremex.musicplayer.dataloaders.AppState;
import com.elremex.musicplayer.dataloaders.FavoritesLoader;
import com.elremex.musicplayer.dataloaders.PlaylistLoader;
import com.elremex.musicplayer.dataloaders.PlaylistSources;
import com.elremex.musicplayer.dataloaders.TagEditor;
import com.elremex.musicplayer.messaging.MessageDispatcher;
import com.elremex.musicplayer.models.Song;
import com.elremex.musicplayer.init.AppInitializer;
import com.elremex.musicplayer.provider.RecentlyPlayedStore;
import com.elremex.musicplayer.provider.TopTracksStore;

import java.io.File;
import java.util.List;

/**
 * An utility class for work with devices.
 */
public class DeviceUtils {

private static final String TAG = "l";

/**
 * Special playlists use negative ids so they cannot collide with MediaStore playlist ids, which
 * getSongsForPlaylistId accepts as any id of zero or more. PlaylistType and
 * performSpecialPlaylistAction use these same values.
 */
public static final int PLAYLIST_ID_LASTADDED = -1;
public static final int PLAYLIST_ID_RECENTLYPLAYED = -2;
public static final int PLAYLIST_ID_TOPTRACKS = -3;
public static final int PLAYLIST_ID_FAVORITE = -4;


/**
 * Excludes rows whose title is empty; it is also the second half of MUSIC_ONLY_SELECTION.
 */
public static final String ALL_TYPE_SELECTION = MediaStore.Audio.AudioColumns.TITLE + " != ''";

/**
 * Keeps only rows flagged as music that also have a non-empty title; countPlaylistMembers filters
 * members with it.
 */
public static final String MUSIC_ONLY_SELECTION = MediaStore.Audio.AudioColumns.IS_MUSIC + "=1"
      + " AND " + ALL_TYPE_SELECTION;


/**
 * Return <code>true</code> if device is running Marshmallow (API 23) or later
 */
public static boolean isAtLeastMarshmallow() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
}

/**
 * Return <code>true</code> if device is running ICE_CREAM_SANDWICH (API 14) or later
 */
public static boolean isIceCreamSandwichOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
}

/**
 * Return <code>true</code> if device is running ICE_CREAM_SANDWICH (API 14) or later
 */
public static boolean hasIceCreamSandwichApi() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
}

/**
 * Return <code>true</code> if device is running LOLLIPOP (API 21) or later
 */
public static boolean isLollipopOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
}

/**
 * Return <code>true</code> if device is running JELLY_BEAN_MR2 (API 18) or later
 */
public static boolean isJellyBeanMr2OrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
}

public static boolean isJellyBeanMr1OrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
}

/**
 * Below API 23 storage access is granted at install time, so AppInitializer is only asked on
 * Marshmallow and later.
 */
public static boolean hasStoragePermission() {
    return !DeviceUtils.isAtLeastMarshmallow()
           || AppInitializer.hasPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE);
}

public static Uri getAlbumArtUri(final long album_id) {
    return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),
          album_id);
} // getAlbumArtUri

public static final String formatTwoStrings(Context context, String str1, String str2) {
    final Resources resources = context.getResources();
    final String pattern = resources.getString(R.string.combine_two_strings);
    return String.format(pattern, str1, str2);
}

public static final String formatQuantityString(Context context, int id, int quantity) {
    // The quantity is passed twice: once to choose the plural form and once as the format argument
    // that the pattern prints.
    return context.getResources().getQuantityString(id, quantity, quantity);
}

public static final String formatDuration(Context context, long duration_in_seconds) {
    // Splits seconds into parts, e.g. 3725 gives hour 1, remainder 125, minute 2, second 5; 125
    // gives hour 0, minute 2, second 5.
    long hour = (duration_in_seconds / 3600);
    long remainder = (duration_in_seconds % 3600);
    long minute = remainder / 60;
    long second = remainder % 60;
    // The short pattern is chosen when there is no full hour, yet all three values are still
    // passed, so that pattern must pick minute and second by argument index.
    String format = hour == 0 ? context.getResources().getString(R.string.durationformatshort)
          : context.getResources().getString(R.string.durationformatlong);
    return String.format(format, hour, minute, second);
}


/**
 * Resolves the theme attribute, following references because of the true flag, and converts its
 * packed dimension to pixels with the current display metrics.
 */
public static int getThemeAttributePixelSize(final Context context,
      final int attribute_resource_id) {
    // Create the TypedValue that should be populated with the results
    // of resolving the attribute
    TypedValue tv = new TypedValue();
    // Resolve the attribute
    context.getTheme().resolveAttribute(attribute_resource_id, tv, true);
    // Convert the dimension to its proper pixel size
    int size = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources()
          .getDisplayMetrics());

    return size;
} // getThemeAttributePixelSize


/**
 * This function returns true if this device has a low density screen (ie - ldpi/mdpi screen). This
 * function uses {@link DisplayMetrics#density} to determine the density bucket this device is in.
 */
public static boolean isLowDensityScreen(Context context) {
    Resources resources = context.getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    float density = metrics.density;
    // Density buckets are 0.75 (ldpi), 1.0 (mdpi), 1.5 (hdpi), 2.0 (xhdpi), 3.0 (xxhdpi).
    // If density <= 1.0, that means mdpi or less.
    return density <= 1.0f;
}

public static int getDimensionPixelSize(final Context context, final int dimension_resource_id) {
    // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 10.6px
    // becomes 11, while 10.4px becomes 10.
    return (int) (context.getResources().getDimension(dimension_resource_id) + 0.5f);

}

/**
 * Copies ids in list order; an empty list yields an empty array.
 */
public static long[] getSongIds(List<Song> songs) {
    long[] ids = new long[songs.size()];
    int index = 0;
    for (Song song : songs) {
        ids[index++] = song.id;
    }
    return ids;
}

public static final int countPlaylistMembers(Context app, long playlistId) {
    ContentResolver resolver = app.getContentResolver();
    Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
    // Only _id is fetched because only the row count is used, and members that fail
    // MUSIC_ONLY_SELECTION are not counted.
    Cursor c = resolver.query(uri, new String[]{"_id"}, MUSIC_ONLY_SELECTION, null, null);
    if (c == null) {
        return 0;
    }
    int count = 0;
    // A null cursor and an empty result both give 0; getCount is read only after moveToFirst
    // succeeds.
    if (c.moveToFirst()) {
        count = c.getCount();
    }
    c.close();
    return count;
}

public static void shareApp(Context context) {
    Intent sendIntent = new Intent();
    sendIntent.setAction(Intent.ACTION_SEND);
    // The shared text is the share_content_string resource followed directly by a fixed link, with
    // no separator added here.
    sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_content_string)
                                           + "https://share.example/app");
    sendIntent.setType("text/plain");
    context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_app)));
}

/**
 * Fades the image out once the toolbar collapses past its scrim trigger and back in otherwise. It
 * reuses the layout's scrim animation duration so the fade keeps pace with the scrim.
 */
public static void attachFadeOnScrim(AppBarLayout appBarLayout,
      final CollapsingToolbarLayout collapsingToolbarLayout, final ImageView imageView) {
    appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // verticalOffset is 0 when expanded and negative while collapsing, so the sum is the
            // visible height. With height 600, offset -450 and trigger 200, the 150 left fades the
            // image to 0.
            if ((collapsingToolbarLayout.getHeight() + verticalOffset) < collapsingToolbarLayout
                  .getScrimVisibleHeightTrigger()) {
                // Collapsed, make sure the button is invisible.
                imageView.animate().alpha(0)
                      .setInterpolator(new android.support.v4.view.animation.LinearOutSlowInInterpolator())
                      .setDuration(collapsingToolbarLayout.getScrimAnimationDuration())
                      .start();
            } else {
                imageView.animate().alpha(1)
                      .setInterpolator(new android.support.v4.view.animation.FastOutLinearInInterpolator())
                      .setDuration(collapsingToolbarLayout.getScrimAnimationDuration())
                      .start();
            }
        }
    });
}


/**
 * Routes the special negative ids to their own sources and any id of zero or more to
 * PlaylistLoader. Any other negative id returns null, so callers must handle a null list.
 */
public static List<Song> getSongsForPlaylistId(Context context, long id) {
    if (id == PLAYLIST_ID_LASTADDED) {
        return AllSongsLoader.getSongs(context);
    } else if (id == PLAYLIST_ID_RECENTLYPLAYED) {
        return TagEditor.getSongs(
              PlaylistSources.of(context, PlaylistSources.PlaylistSource.RecentSongs));
    } else if (id == PLAYLIST_ID_TOPTRACKS) {
        return TagEditor
              .getSongs(PlaylistSources.of(context, PlaylistSources.PlaylistSource.TopTracks));
    } else if (id == PLAYLIST_ID_FAVORITE) {
        return FavoritesLoader.getSongs();
    } else if (id >= 0) {
        return PlaylistLoader.getSongs(context, id);
    } else {
        return null;
    }

}

/**
 * Runs the action tied to each special id: last-added records the current time and the other three
 * clear their store. Any other id does nothing.
 */
public static void performSpecialPlaylistAction(Context context, int playlist_id) {
    switch (playlist_id) {
    case PLAYLIST_ID_LASTADDED:
        touchLastAddedTime();
        break;
    case PLAYLIST_ID_FAVORITE:
        clearFavorites();
        break;
    case PLAYLIST_ID_RECENTLYPLAYED:
        clearRecentlyPlayed(context);
        break;
    case PLAYLIST_ID_TOPTRACKS:
        clearTopTracks(context);
        break;
    }
}

public static void removeFromPlaylist(Context context, long song_id, long playlist_id) {
    // The selection matches AUDIO_ID, not the member row id, so every entry of this song in the
    // playlist is deleted; the song itself stays in the library.
    final String WHERE_ID = MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ? ";
    Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist_id);
    ContentResolver resolver = context.getContentResolver();
    resolver.delete(uri, WHERE_ID, new String[]{Long.toString(song_id)});
}


public enum PlaylistType {
    LastAdded(PLAYLIST_ID_LASTADDED, R.string.playlist_last_added),
    RecentlyPlayed(PLAYLIST_ID_RECENTLYPLAYED, R.string.playlist_recently_played),
    TopTracks(PLAYLIST_ID_TOPTRACKS, R.string.playlist_top_tracks),
    Favorite(PLAYLIST_ID_FAVORITE, R.string.playlist_favorite);

    PlaylistType(long _id, int res_id) {
        id = _id;
        titleResId = res_id;
    }

    public long id;
    public int titleResId;
}


public enum SortType {
    NA(0),
    Artist(1),
    Album(2),
    Playlist(3);

    public final int id;

    SortType(int id) {
        this.id = id;
    }

    /**
     * Maps a stored int back to its constant; an id with no match, such as 4, throws
     * IllegalArgumentException.
     */
    public static SortType fromId(int id) {
        for (SortType t : SortType.values()) {
            if (t.id == id) {
                return t;
            }
        }
        throw new IllegalArgumentException("Unrecognized id: " + id);
    }
}

public static void clearFavorites() {
    DoodleSQliteManager.getInstance().clearFavoriteSongs();
}

public static void clearRecentlyPlayed(Context context) {
    RecentlyPlayedStore.getInstance(context).clear();
}

public static void clearTopTracks(Context context) {
    TopTracksStore.getInstance(context).clear();
}

public static void touchLastAddedTime() {
    LastAddedStore.getInstance().setTime(System.currentTimeMillis());
}

/**
 * The dialog gets two SingleButtonCallback handlers. Only the first deletes; it then calls
 * AppState.refresh and finally onDone if it is non-null, all after deleteSongs returns. The second
 * only dismisses, so cancelling changes nothing. The name is inserted into the message as given.
 */
public static void confirmDeleteSongs(final Context context, String name, final long[] ids,
      final Runnable onDone) {
    new MaterialDialog.Builder(context).title("Delete song?").content("Are you sure you want to delete " + name + " ?")
          .positiveText("Delete").negativeText("Cancel").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                DeviceUtils.deleteSongs(context, ids);
                AppState.reload();
                if (onDone != null) {
                    onDone.run();
                }
            }
        }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        }).show();
}


/*
 * Delete the given list of songs by removing their associated MediaStore
 * items and deleting the underlying files.
 */
public static void deleteSongs(Context context, long[] list) {
    final String[] projection = new String[]{
          BaseColumns._ID,
          MediaStore.Audio.AudioColumns.DATA,
          MediaStore.Audio.AudioColumns.ALBUM_ID
    };
    StringBuilder builder = new StringBuilder();
    // Builds a literal id list, e.g. {5, 9, 12} becomes _id IN (5,9,12). The same clause selects
    // rows for the query and again for the delete in step 2.
    builder.append("_id IN (");
    for (int i = 0; i < list.length; i++) {
        builder.append(list[i]);
        if (i < list.length - 1) {
            builder.append(",");
        }
    }
    builder.append(")");
    Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
          projection, builder.toString(), null, null);
    if (c != null) {
        // Step 1: Remove selected tracks from the current playlist, as well
        // as from the top tracks and recently played stores
        c.moveToFirst();
        // Each matched id is dropped from the current queue through MusicUtils and from both
        // stores, so none of them still refers to a song that is about to be removed.
        while (!c.isAfterLast()) {
            // Remove from current playlist
            long id = c.getLong(0);
            MusicUtils.removeSong(id);
            TopTracksStore.getInstance(context)
                  .remove(id);
            RecentlyPlayedStore.getInstance(context)
                  .remove(id);
            c.moveToNext();
        }

        // Step 2: Remove selected tracks from the database
        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
              builder.toString(), null);

        // Step 3: Remove files from card
        c.moveToFirst();
        // The cursor is rewound and column 1 is read as the file path. A failed delete is only
        // logged and a SecurityException skips that file, so one bad file never stops the loop.
        while (!c.isAfterLast()) {
            String name = c.getString(1);
            File f = new File(name);
            try { // File.delete can throw a security exception
                if (!f.delete()) {
                    Log.e("MusicUtils", "Failed to delete file " + name);
                }
                c.moveToNext();
            } catch (SecurityException ex) {
                c.moveToNext();
            }
        }
        c.close();
    }
    // The toast count is the number of ids requested, not the number of rows or files actually
    // removed.
    String message = formatQuantityString(context, R.plurals.NNNtracksdeleted, list.length);

    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    // We deleted a number of tracks, which could affect any number of
    // things
    // in the media content domain, so update everything.
    context.getContentResolver().notifyChange(Uri.parse("content://media"), null);
    // Notify the lists to update
    MusicUtils.refreshLibrary();
}

public static void shareSong(Context context, long songId) {
    final String[] projection = new String[]{
          BaseColumns._ID,
          MediaStore.Audio.AudioColumns.DATA,
          MediaStore.Audio.AudioColumns.ALBUM_ID
    };
    final String where = MediaStore.Audio.AudioColumns._ID + " IN (" + songId + ")";

    Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
          projection, where, null, null);

    if (c == null) {
        return;
    }

    c.moveToFirst();

    try {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM,
              Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + songId));
        context.startActivity(Intent.createChooser(shareIntent, "Share"));
        c.close();
    } catch (Exception e) {
        e.printStackTrace();
    }
} // shareSong


public static int dpToPx(Context context, float dp) {
    float density = context.getResources().getDisplayMetrics().density;
    // Converts dp to pixels rounded to nearest: 16dp at density 1.5 gives 24, and 10dp gives 15.5,
    // which rounds to 16.
    return (int) (dp * density + 0.5f);
}


public static Bitmap getBitmapFromResource(final Context context, final int resource_id) {
    return drawableToBitmap(context, android.support.v7.widget.AppCompatDrawableManager.get().getDrawable(context, resource_id));
}


public static Bitmap drawableToBitmap(Context context, Drawable drawable) {
    // Below API 21 the drawable is passed through DrawableCompat.wrap and then mutate(), so the setBounds call
    // below does not change state shared with other users of the resource.
    if (Build.VERSION.SDK_INT < 21) {
        drawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(drawable)
              .mutate();
    }
    // The bitmap takes the drawable's intrinsic size, so the drawable must report a positive width
    // and height; createBitmap rejects zero or less.
    Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
          Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    drawable.draw(canvas);
    return bitmap;
}

public static Drawable getGenreDefaultThumbnail(Context context, int id) {
    return android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.genre_default_thumbnail);
}


/**
 * Decoded once and reused across calls; it is decoded again only when never loaded or after it has
 * been recycled.
 */
private static Bitmap defaultAlbumArt;

public static Bitmap getDefaultAlbumArt(Context context) {
    if (defaultAlbumArt == null || defaultAlbumArt.isRecycled()) {
        // A null context falls back to MusicPlayerApp.appContext, so callers without a context
        // still get the art.
        if (context == null) {
            context = MusicPlayerApp.appContext;
        }
        defaultAlbumArt = BitmapFactory
              .decodeResource(context.getResources(), R.drawable.default_albumart_for_playing);
    }
    return defaultAlbumArt;
}


////////////////////////// Ringtone / SetAs ////////////////////////////

public static void setAsRingtone(Context context, long songId) {
    // On API 23 and later, writing system settings needs a user grant. Without it the song id is
    // posted as message 0 to MessageDispatcher's handler and nothing is changed here.
    boolean isMarshmallowPlus = false;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        isMarshmallowPlus = true;
    }
    if (isMarshmallowPlus && !Settings.System.canWrite(context)) {
        Message msg = new Message();
        msg.what = 0;
        msg.obj = songId;
        MessageDispatcher.getHandler().sendMessage(msg);

    } else {
        applyRingtone(context, songId);
    }
}


/**
 * Marks the song as ringtone and alarm in MediaStore, and an UnsupportedOperationException from
 * that update ends the method. If exactly one row has the id, its URI becomes the system ringtone
 * and its title is toasted. A SecurityException is swallowed, and the cursor is closed in finally
 * either way.
 */
public static void applyRingtone(Context context, long songId) {
    ContentResolver resolver = context.getContentResolver();
    // Set the flag in the database to mark this as a ringtone
    Uri ringUri = getSongUri(songId);
    try {
        ContentValues values = new ContentValues(2);
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, "1");
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, "1");
        resolver.update(ringUri, values, null, null);
    } catch (UnsupportedOperationException ex) {
        return;
    }

    String[] cols = new String[]{
          MediaStore.Audio.AudioColumns.TITLE
    };

    String where = MediaStore.Audio.AudioColumns._ID + "=?";
    Cursor cursor = null;
    try {
        cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, where,
              new String[]{String.valueOf(songId)}, null);
        if (cursor != null && cursor.getCount() == 1) {
            // Set the system setting to make this the current ringtone
            cursor.moveToFirst();
            Settings.System.putString(resolver, Settings.System.RINGTONE,
                  ringUri.toString());

            String message = context.getString(R.string.x_has_been_set_as_ringtone,
                  cursor.getString(0));

            int toast = Toast.LENGTH_SHORT;
            Toast.makeText(context, message, toast).show();
        }
    } catch (SecurityException ignored) {
    } finally {
        if (cursor != null) {
            cursor.close();
        }
    }
}


public static Uri getSongUri(long songId) {
    return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
}

////////////////////////// Ringtone / SetAs ////////////////////////////



/**
 * The default album art as a drawable of the given size in dp, for rows and covers without art.
 */
public static Drawable getDefaultAlbumArt(Context context, int sizeDp) {
    int size = dpToPx(context, sizeDp);
    return new android.graphics.drawable.BitmapDrawable(context.getResources(),
          Bitmap.createScaledBitmap(getDefaultAlbumArt(context), size, size, true));
}

public static int getAlbumArtPlaceholderRes() {
    return R.drawable.default_albumart_for_playing;
}

/**
 * Album art is loaded from the MediaStore and kept in the image loader's memory cache.
 */
public static boolean shouldLoadAlbumArt() {
    return true;
}

public static boolean isImageCacheEnabled() {
    return true;
}

/**
 * Dialogs close on their buttons on every device.
 */
public static boolean shouldKeepDialogOpen(Context context) {
    return false;
}

} // DeviceUtils
