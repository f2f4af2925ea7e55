package cos.mos.youtubeplayer;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.elremex.musicplayer.InterstitialService;
import com.elremex.musicplayer.activities.MainActivity;

import cos.mos.youtubeplayer.utils.AppDatabase;
import stubs.media.MediaStoreInstaller;
import stubs.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the device and the servers would give the app, set up for a Robolectric run: the local
 * stand-in server (the Data API root and the content host point at it), the media store stand-in
 * with its sample songs, MediaPlayer answers for any other source, the granted permissions, and
 * the app's services (Robolectric records startService and bindService but runs no service).
 */
public final class AppHost {
    private static StandInServer server;
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;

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
        stopServices(); // a test class that did not stop its own
        newProcess();
        // CosmosApplication opens the database only in the app's main process, which it finds by
        // reading /proc/<pid>/cmdline: here that is the JVM's, so the host opens it as the main process would.
        AppDatabase.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaStoreInstaller.install(app);
        hostServices(app);
    }

    /** Creates each service of the manifest and answers bindService for it with its binder. */
    private static void hostServices(Application app) {
        services.clear();
        try {
            ServiceInfo[] declared = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo info : declared) {
                Class<? extends Service> type;
                try {
                    type = Class.forName(info.name).asSubclass(Service.class);
                } catch (ClassNotFoundException e) {
                    continue; // not in the build
                }
                Intent intent = new Intent(app, type);
                ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
                services.put(info.name, controller);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                        new ComponentName(app, type), controller.get().onBind(intent));
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper for the given time, delivering started service intents on the way and
     * giving background threads (network, database) real time to answer.
     */
    public static void run(Duration time) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (long left = time.toMillis(); left >= 0; left -= 50) {
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                ServiceController<? extends Service> controller = services.get(started.getComponent().getClassName());
                if (controller != null) {
                    controller.get().onStartCommand(started, 0, ++startId);
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Measures and lays out the view as a screen 1080 px wide and the given height tall. */
    public static void layout(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    /**
     * Runs as {@link #run} does until done answers true, for at most the given time (background
     * threads answer later on a loaded machine); returns done's last answer.
     */
    public static boolean runUntil(Duration most, BooleanSupplier done) throws InterruptedException {
        for (long left = most.toMillis(); left > 0 && !done.getAsBoolean(); left -= 60) {
            run(Duration.ZERO);
        }
        return done.getAsBoolean();
    }

    /**
     * Robolectric keeps one class loader, so static fields outlive a test: this puts back what a new
     * process starts with where the app keeps process-wide state in them and a test's services leave
     * it set, the interstitial pacing (the ad object, the showing service, the one-minute window).
     */
    public static void newProcess() {
        InterstitialService.interstitialAd = null;
        InterstitialService.showPending = false;
        setStatic(InterstitialService.class, "instance", null);
        setStatic(InterstitialService.class, "adShowing", false);
        setStatic(InterstitialService.class, "nextAllowedTime", 0L);
        setStatic(InterstitialService.class, "shownCount", 0);
        MainActivity.interstitialPending = false;
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Destroys the hosted services, as the end of the process would, so that their worker threads
     * (players, recorders) stop; call from @After where a test used them. Their bound clients are
     * told first, as Android tells them when a service goes away, so that none keeps a dead service.
     */
    public static void stopServices() {
        if (!services.isEmpty()) {
            Application app = RuntimeEnvironment.getApplication();
            for (ServiceConnection connection : new ArrayList<>(shadowOf(app).getBoundServiceConnections())) {
                connection.onServiceDisconnected(null); // the clients here do not read the name
            }
        }
        for (ServiceController<? extends Service> controller : services.values()) {
            try {
                controller.destroy();
            } catch (RuntimeException e) {
                System.err.println("AppHost: " + e); // a service used before it was set up
            }
        }
        services.clear();
    }
}
