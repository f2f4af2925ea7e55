/*
 * Registers the media store stand-in (MediaStoreStandIn, authority "media") under Robolectric,
 * fills it with SampleSongs, and tells Robolectric's MediaPlayer shadow about every song so that
 * setDataSource(path | file URI | content URI) and prepare() work. Shared by the tests and the
 * start command.
 */
package stubs.media;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

public final class MediaStoreInstaller {
    private MediaStoreInstaller() {
    }

    /** Registers the stand-in and writes the sample songs into it. */
    public static MediaStoreStandIn install(Context context) throws IOException {
        return install(context, true);
    }

    public static MediaStoreStandIn install(Context context, boolean withSamples) throws IOException {
        MediaStoreStandIn provider = Robolectric.setupContentProvider(MediaStoreStandIn.class,
                MediaStoreStandIn.AUTHORITY);
        if (withSamples) {
            SampleSongs.write(context);
            registerPlayback(context);
        }
        return provider;
    }

    /**
     * Gives each media row a MediaPlayer shadow entry (its duration, no preparation delay) under
     * its path, its file URI and its content URI.
     */
    public static void registerPlayback(Context context) {
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "_data", "duration"}, null, null, null);
        try {
            while (c.moveToNext()) {
                String path = c.getString(1);
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(c.getInt(2), 0);
                Uri contentUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(new File(path)).toString()), info);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, contentUri), info);
            }
        } finally {
            c.close();
        }
    }
}
