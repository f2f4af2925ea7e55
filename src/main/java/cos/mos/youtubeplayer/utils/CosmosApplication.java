/*
 * Application entry point that sets up app-wide services before any screen appears and forwards
 * configuration changes to registered listeners. A static block enables vector resources and tells
 * the message dispatcher which activity and service classes to use. onCreate runs the initializers
 * and installs a global RxJava error handler. It then reads the current process name from /proc,
 * uses it to give secondary processes their own WebView data directory, and builds the Room
 * database only in the main process. Finally it puts dialogs in night mode and forces the stored
 * day/night preference to false.
 */
package cos.mos.youtubeplayer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebView;

import com.elremex.musicplayer.MusicPlayerApp;
import com.elremex.musicplayer.init.AppInitializer;
import com.elremex.musicplayer.messaging.MessageDispatcher;
import com.elremex.musicplayer.util.ContextHolder;

import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.TopLevelActivity;
import cos.mos.youtubeplayer.cache.YoutubeApiHelper;
import cos.mos.youtubeplayer.services.CCMusicService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

public class CosmosApplication extends MusicPlayerApp {
    /**
     * Plain list with no locking. A listener added twice is called twice, and each remove takes
     * out only one occurrence.
     */
    List<ConfigurationListener> configurationListeners = new ArrayList<>();

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        MessageDispatcher.setActivityClass(TopLevelActivity.class);
        MessageDispatcher.setService(CCMusicService.class, "CCMusicService.CLOSE");
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    /**
     * The cmdline file holds the process name, such as the package name for the main process or
     * package:suffix for a secondary one. trim strips its trailing NUL padding. Any failure,
     * including an empty file where readLine yields null, returns null.
     */
    public static String getProcessName() {
        try {
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            BufferedReader mBufferedReader = new BufferedReader(new FileReader(file));
            String processName = mBufferedReader.readLine().trim();
            mBufferedReader.close();
            return processName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.init(getApplicationContext());
        YoutubeApiHelper.setApplication(this);
        ContextHolder.init(getBaseContext());
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                handleRxError(throwable);
            }
        });
        addWebViewSharedLibrary();
        AnalyticsTracker.initAnalytics(getApplicationContext());
        com.pierfrancescosoffritti.youtubeplayer.g.a = false;


        String processName = getProcessName();
        Logger.log("ProcessName", processName + " " + getPackageName());
        // Runs early in onCreate, because the WebView data directory suffix has to be set before
        // any WebView is used in this process.
        setWebViewDataDirectorySuffix(processName);


        // Only the main process, whose name equals the package name, opens the database. In other
        // processes getInstance stays null.
        if (processName != null && processName.equals(getPackageName())) {
            AppDatabase.init(getApplicationContext());
        }

        DialogFactory.init(getApplicationContext(), "");
        DialogFactory.getInstance().setMode(AppCompatDelegate.MODE_NIGHT_YES);

        AdManager.init(getApplicationContext());

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Written on every start, so the day/night preference is always false at launch whatever
        // was chosen before.
        sharedPref.edit().putBoolean(getString(R.string.preference_key_daynight_mode), false).apply();
    }

    // Secondary processes get their own WebView data directory
    private void setWebViewDataDirectorySuffix(String processName) {
        if (processName == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // For example, "pkg:player" becomes "player". The main process name "pkg" contains no
            // "pkg:", so it stays unchanged and the check below skips it.
            String suffix = processName.replace(getPackageName() + ":", "");
            if (!suffix.equals(getPackageName())) {
                Logger.log("CosmosApplication", "Setting WebView Directory Suffix" + suffix);
                WebView.setDataDirectorySuffix(suffix);
            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("ConfigurationChanged", "" + newConfig.hashCode());
        for (ConfigurationListener listener : configurationListeners) {
            listener.onConfigurationChanged(newConfig);
        }
    }

    public void addConfigurationListener(ConfigurationListener listener) {
        configurationListeners.add(listener);
    }

    public void removeConfigurationListener(ConfigurationListener listener) {
        configurationListeners.remove(listener);
    }

    /**
     * Receives the errors RxJava could not deliver to any subscriber.
     */
    private void handleRxError(final Throwable e) {
        Throwable ex = e;
        // unwrap the wrapped exception
        if (ex instanceof io.reactivex.exceptions.UndeliverableException) {
            // Only one level is unwrapped. A null cause matches none of the checks below and ends
            // at the warning log.
            ex = ex.getCause();
        }
        if (ex instanceof IOException || ex instanceof SocketException) {
            // network errors are ignored
            return;
        }
        if (ex instanceof InterruptedException) {
            // interruptions are ignored
            return;
        }
        // Programming errors go to the thread's uncaught exception handler as if thrown on this
        // thread, rather than being silently dropped.
        if (ex instanceof NullPointerException || ex instanceof IllegalArgumentException) {
            Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
            return;
        }
        if (ex instanceof IllegalStateException) {
            Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
            return;
        }
        Log.w("RxJava Error", "Undeliverable exception received, not sure what to do", ex);
    }

    /**
     * Adds the WebView provider package to the application's shared library files.
     */
    void addWebViewSharedLibrary() {
        // The WebView provider package is read from the global settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String[] sharedLibraryFiles = this.getApplicationInfo().sharedLibraryFiles;

            String[] newArray;
            // A null list counts as empty, so the new array always has one extra slot. For
            // example, two existing entries give length 3, with the provider's sourceDir at index
            // 2.
            int arrayLength = sharedLibraryFiles != null ? sharedLibraryFiles.length : 0;
            newArray = new String[arrayLength + 1];
            if (sharedLibraryFiles != null) {
                System.arraycopy(sharedLibraryFiles, 0, newArray, 0, sharedLibraryFiles.length);
            }

            String webviewProviderPackage = Settings.Global.getString(getContentResolver(), "webview_provider");
            PackageInfo webViewPackageInfo = null;
            try {
                // If the setting names no installed package, the error is printed and the method
                // returns without changing the shared library list.
                webViewPackageInfo = this.getPackageManager().getPackageInfo(webviewProviderPackage, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (webViewPackageInfo == null) {
                return;
            }
            newArray[arrayLength] = webViewPackageInfo.applicationInfo.sourceDir;

            // Assigned only after the lookup succeeds, so a failed lookup never leaves an empty
            // trailing slot in the list.
            this.getApplicationInfo().sharedLibraryFiles = newArray;

        }
    }

    /**
     * Callback interface. Each registered instance is told of every configuration change after the
     * superclass has handled it.
     */
    interface ConfigurationListener {
        void onConfigurationChanged(Configuration newConfig);
    }
}
