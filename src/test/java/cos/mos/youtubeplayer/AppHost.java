package cos.mos.youtubeplayer;

import android.Manifest;
import android.app.Application;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;

import stubs.media.MediaStoreInstaller;
import stubs.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the device and the servers would give the app, set up for a Robolectric run: the local
 * stand-in server (the Data API root and the content host point at it), the media store stand-in
 * with its sample songs, MediaPlayer answers for any other source, and the granted permissions.
 */
public final class AppHost {
    private static StandInServer server;

    private AppHost() {
    }

    /** Starts the stand-in server once; call from @BeforeClass, before the Application is created. */
    public static StandInServer startServer() throws IOException {
        if (server == null) {
            server = StandInServer.start();
        }
        server.pointAppHere();
        return server;
    }

    /** Fills the device: media store with sample songs, MediaPlayer sources, permissions. */
    public static void setUpDevice() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaStoreInstaller.install(app);
    }
}
