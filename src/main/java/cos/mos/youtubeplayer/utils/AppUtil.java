package cos.mos.youtubeplayer.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;

import cos.mos.youtubeplayer.R;

import java.util.Arrays;
import java.util.Locale;

/**
 * Small app-wide helpers: units, time text, the rate-app prompt, sharing the app, the storage
 * state and binding a loaded native ad into its container.
 */
public class AppUtil {
    private static final String RATE_PREFERENCES = "rate";
    private static final String RATE_PLAYED_COUNT = "played_count";
    private static final String RATE_DONE = "rate_done";
    /** Videos played before the rate prompt may show. */
    private static final int RATE_PLAYED_THRESHOLD = 5;

    public static int dpToPx(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /** m:ss for a number of seconds. */
    public static String formatTime(float seconds) {
        int total = (int) seconds;
        return String.format(Locale.US, "%d:%02d", total / 60, total % 60);
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Counts a played video toward the rate prompt. */
    public static void markRatePlayed(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(RATE_PREFERENCES, Context.MODE_PRIVATE);
        preferences.edit().putInt(RATE_PLAYED_COUNT, preferences.getInt(RATE_PLAYED_COUNT, 0) + 1).apply();
    }

    /**
     * Asks the user to rate the app in the store: always when force, else once enough videos were
     * played and the user has not rated yet.
     */
    public static void showRateDialog(final Activity activity, boolean force) {
        final SharedPreferences preferences = activity.getSharedPreferences(RATE_PREFERENCES, Context.MODE_PRIVATE);
        if (!force && (preferences.getBoolean(RATE_DONE, false)
                || preferences.getInt(RATE_PLAYED_COUNT, 0) < RATE_PLAYED_THRESHOLD)) {
            return;
        }
        new AlertDialog.Builder(activity, R.style.MyDialog)
                .setTitle(R.string.rate_dialog_title)
                .setMessage(R.string.rate_dialog_content)
                .setPositiveButton(R.string.rate_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean(RATE_DONE, true).apply();
                        openStorePage(activity);
                    }
                })
                .setNegativeButton(R.string.rate_dialog_later, null)
                .show();
    }

    private static void openStorePage(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_text, activity.getPackageName()));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_with)));
    }

    /** Tells the user that the floating player goes on while the app is in the background. */
    public static void showFloatPlayerDialog(Context context) {
        Toast.makeText(context, R.string.float_player_background_hint, Toast.LENGTH_LONG).show();
    }

    /** Shows a loaded native ad inside container (layout facebook_native_ad). */
    public static void bindNativeAd(NativeAd nativeAd, NativeAdLayout container, Context context) {
        container.removeAllViews();
        View adView = LayoutInflater.from(context).inflate(R.layout.facebook_native_ad, container, false);
        container.addView(adView);
        TextView titleView = adView.findViewById(R.id.native_ad_title);
        TextView ctaView = adView.findViewById(R.id.native_ad_call_to_action);
        MediaView iconView = adView.findViewById(R.id.native_ad_icon);
        ViewGroup adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        titleView.setText(nativeAd.getAdvertiserName());
        ctaView.setText(nativeAd.getAdCallToAction());
        ctaView.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(new AdOptionsView(context, nativeAd, container));
        nativeAd.registerViewForInteraction(adView, iconView, Arrays.asList((View) titleView, ctaView));
    }
}
