/*
 * Seeds the database with a local playlist "Mix" of two cached videos, then opens ListItemActivity
 * directly on it. The playlist info is built by writing fields into a Parcel and reading them back
 * through PlaybackItem.CREATOR. The test then checks that the presenter and the RecyclerView
 * adapter both hold the two videos. The server is started once per class, and services are stopped
 * after each test.
 */
package cos.mos.youtubeplayer;

import android.content.Intent;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.Arrays;

import cos.mos.youtubeplayer.cache.HostSettings;
import cos.mos.youtubeplayer.utils.AppDatabase;
import cos.mos.youtubeplayer.utils.PlaybackItem;

import static org.junit.Assert.assertEquals;

/**
 * The video list of one local playlist. No screen of the program opens it (PlaybackItem is only
 * ever read from a Parcel), so it is started here with its "listInfo" extra.
 */
@RunWith(RobolectricTestRunner.class)
public class ListItemActivityTest {
    @After
    public void stopServices() {
        AppHost.stopServices();
    }

    private static String thumbnail() {
        // Both thumbnail columns get this same URL, passed through HostSettings.content.
        return HostSettings.content("http://media-cdn.example/free_music/pic/video.png");
    }

    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServer();
    }

    /** A local playlist "Mix" of two cached videos; its id. */
    private static long localPlaylist() {
        // The CachedVideo rows are written with raw SQL because the playlist items added below
        // refer to these vids.
        for (String vid : Arrays.asList("video000001", "video000002")) {
            AppDatabase.getInstance().getOpenHelper().getWritableDatabase().execSQL(
                    "INSERT INTO CachedVideo (vid, title, thumbnail_url, large_thumbnail_url, viewed_count, time_stamp) VALUES (?, ?, ?, ?, ?, ?)",
                    new Object[]{vid, "Title " + vid, thumbnail(), thumbnail(), 1, System.currentTimeMillis() / 1000});
        }
        // insertByName returns the new playlist's id, which insertItems and the Parcel both use.
        long mix = AppDatabase.getInstance().getVideoCacheDao().insertByName("Mix");
        AppDatabase.getInstance().getVideoCacheDao().insertItems(mix, Arrays.asList("video000001", "video000002"));
        return mix;
    }

    @Test
    public void showsTheVideosOfALocalPlaylist() throws Exception {
        AppHost.setUpDevice();
        AppHost.run(Duration.ofMillis(500));
        // The seeding runs on the io scheduler, off the main thread, and blockingGet waits for it
        // to finish before returning the playlist id.
        long mix = Single.fromCallable(ListItemActivityTest::localPlaylist).subscribeOn(Schedulers.io()).blockingGet();

        // source LOCAL, cached, local id, owner, name, no remote id, no banner
        Parcel parcel = Parcel.obtain();
        // The seven writes follow the field order that CREATOR reads: two ints, a long, three
        // strings and an int, as the comment above lists.
        parcel.writeInt(1);
        parcel.writeInt(1);
        parcel.writeLong(mix);
        parcel.writeString("me");
        parcel.writeString("Mix");
        parcel.writeString(null);
        parcel.writeInt(0);
        // The Parcel is rewound to position 0 so that createFromParcel reads from the first field
        // and not from the end of what was written.
        parcel.setDataPosition(0);
        PlaybackItem listInfo = PlaybackItem.CREATOR.createFromParcel(parcel);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListItemActivity.class)
                .putExtra(ListItemActivity.LIST_INFO_KEY, listInfo);
        ListItemActivity activity = Robolectric.buildActivity(ListItemActivity.class, intent).setup().get();
        // One second lets the activity load the playlist's items before the counts are checked.
        AppHost.run(Duration.ofSeconds(1));
        assertEquals(2, activity.presenter.getCount());
        RecyclerView list = activity.findViewById(R.id.list_item_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
