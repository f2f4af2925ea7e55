/*
 * Sample songs for the media store stand-in (stands in for the music a device holds): writes six
 * short WAV tones (8 kHz mono 16-bit PCM) under <external storage>/Music/<folder>/ and inserts one
 * media row per file through the content resolver. Three artists, three albums, two folders.
 */
package stubs.media;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public final class SampleSongs {
    private static final int SAMPLE_RATE = 8000;

    /** folder, file, title, artist, artist_id, album, album_id, track, year, duration ms, tone Hz */
    static final Object[][] CATALOG = {
            {"Mornings", "morning_light.wav", "Morning Light", "Ada Rivers", 1L, "First Light", 1L, 1, 2019, 3000, 440},
            {"Mornings", "open_road.wav", "Open Road", "Ada Rivers", 1L, "First Light", 1L, 2, 2019, 4000, 494},
            {"Mornings", "blue_hour.wav", "Blue Hour", "Ben Okafor", 2L, "City Nights", 2L, 1, 2020, 3500, 523},
            {"Evenings", "neon_rain.wav", "Neon Rain", "Ben Okafor", 2L, "City Nights", 2L, 2, 2020, 4500, 587},
            {"Evenings", "quiet_harbour.wav", "Quiet Harbour", "Clara Voss", 3L, "Tides", 3L, 1, 2021, 5000, 659},
            {"Evenings", "low_tide.wav", "Low Tide", "Clara Voss", 3L, "Tides", 3L, 2, 2021, 3000, 698},
    };

    private SampleSongs() {
    }

    /** The directory the samples go to: <external storage>/Music. */
    public static File musicDir() {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC);
    }

    /**
     * Writes the files and inserts their rows; returns the new rows' URIs in catalog order. Rows
     * are dated a minute apart, the last catalog entry newest.
     */
    public static List<Uri> write(Context context) throws IOException {
        List<Uri> uris = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < CATALOG.length; i++) {
            Object[] song = CATALOG[i];
            File dir = new File(musicDir(), (String) song[0]);
            dir.mkdirs();
            File file = new File(dir, (String) song[1]);
            writeTone(file, (Integer) song[9], (Integer) song[10]);

            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Audio.Media.SIZE, file.length());
            values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/x-wav");
            values.put(MediaStore.Audio.Media.TITLE, (String) song[2]);
            values.put(MediaStore.Audio.Media.ARTIST, (String) song[3]);
            values.put(MediaStore.Audio.Media.ARTIST_ID, (Long) song[4]);
            values.put(MediaStore.Audio.Media.ALBUM, (String) song[5]);
            values.put(MediaStore.Audio.Media.ALBUM_ID, (Long) song[6]);
            values.put(MediaStore.Audio.Media.TRACK, (Integer) song[7]);
            values.put(MediaStore.Audio.Media.YEAR, (Integer) song[8]);
            values.put(MediaStore.Audio.Media.DURATION, (Integer) song[9]);
            values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
            values.put(MediaStore.Audio.Media.DATE_ADDED, now - 60L * (CATALOG.length - i));
            values.put(MediaStore.Audio.Media.DATE_MODIFIED, now - 60L * (CATALOG.length - i));
            uris.add(context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values));
        }
        return uris;
    }

    /** A canonical 44-byte-header PCM WAV holding a sine tone. */
    static void writeTone(File file, int durationMs, int hz) throws IOException {
        int samples = SAMPLE_RATE * durationMs / 1000;
        ByteBuffer buf = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        buf.put(new byte[]{'R', 'I', 'F', 'F'}).putInt(36 + samples * 2).put(new byte[]{'W', 'A', 'V', 'E'});
        buf.put(new byte[]{'f', 'm', 't', ' '}).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        buf.put(new byte[]{'d', 'a', 't', 'a'}).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            buf.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE)));
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(buf.array());
        } finally {
            out.close();
        }
    }
}
