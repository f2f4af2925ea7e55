package cos.mos.youtubeplayer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cos.mos.youtubeplayer.cache.HostSettings;
import io.reactivex.disposables.Disposable;
import stubs.server.StandInServer;

/** DataLoader against the stand-in content host; the plain Application stands in for CosmosApplication. */
@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        server.pointAppHere();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(HostSettings.API_ROOT_KEY);
        System.clearProperty(HostSettings.CONTENT_ORIGIN_KEY);
    }

    // the load ends on the main looper, where its consumer disposes of the subscription
    private static void await(Disposable load) throws InterruptedException {
        // Polls up to 200 rounds of 25 ms, about 5 s, idling the main looper each round so the
        // result is delivered; a load that is disposed after an error still fails, because the
        // last DataLoader log must be Data Loaded.
        for (int i = 0; i < 200 && !load.isDisposed(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("load finished", load.isDisposed());
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DataLoader");
        assertEquals("Data Loaded", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void configFromStandInIsSavedAndReusedWhenServerIsDown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        await(DataLoader.load(app));
        File saved = new File(app.getFilesDir(), "data.json");
        String text = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("\"trending\":\"PLcatalogPopHits00002\""));

        server.stop();
        await(DataLoader.load(app));
    }
}
