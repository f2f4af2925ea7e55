/*
 * Runs the settings screen: it sets up a toolbar with a white-tinted back icon and makes sure one
 * SettingsFragment sits in the fragment container. Preference clicks arrive at
 * handlePreferenceClick, which dispatches on the preference key. Toggling day/night mode runs a
 * fixed chain of steps. First it sets the default night mode, then captureScreenshotAt snapshots
 * the screen and records the tapped switch's centre in static fields. applyThemeColors then lays
 * the snapshot over the UI and recolours the views, and applyDayNightMode plays a circular reveal
 * from that centre before dropping the snapshot.
 */
package cos.mos.youtubeplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elremex.musicplayer.MusicUtils;
import com.elremex.musicplayer.util.EqualizerSettings;

import cos.mos.youtubeplayer.utils.AdManager;
import cos.mos.youtubeplayer.utils.AppUtil;
import cos.mos.youtubeplayer.utils.Logger;
import cos.mos.youtubeplayer.utils.MySwitchPreference;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PrefActivity extends AppCompatActivity {

    private FrameLayout fragmentContainer;
    private Toolbar toolbar;

    private ImageView screenshotView;
    private View contentView;
    private SettingsFragment prefFragment;
    /**
     * Snapshot of the content area taken just before the theme changes. applyThemeColors shows it
     * over the recoloured UI so the reveal can animate between the old and new look, and
     * applyDayNightMode sets it back to null.
     */
    private static Bitmap screenshot;
    /**
     * Reveal centre in the coordinates of the android.R.id.content group: the midpoint of the
     * tapped widget's drawing rect, set by captureScreenshotAt.
     */
    private static int revealCenterX, revealCenterY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pref);

        findViews();

        setupToolbar();

        FragmentManager fm = getSupportFragmentManager();

        // A fragment already registered under tag "pref" is reused; a new SettingsFragment is
        // added only when this lookup returns null.
        prefFragment = (SettingsFragment) fm.findFragmentByTag("pref");

        if (prefFragment == null) {
            prefFragment = new SettingsFragment();

            fm.beginTransaction().add(R.id.pref_activity_fragment_container, prefFragment, "pref").commit();
        }
    }

    /**
     * Reads the saved flag, where a missing value means day, and picks the matching reveal. The
     * bitmap was already handed to screenshotView in applyThemeColors, and the animations only
     * read the reveal centre and view sizes, so clearing it here doesn't affect the running
     * animation.
     */
    private void applyDayNightMode() {
        boolean night = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(getString(R.string.preference_key_daynight_mode), false);

        if (night) {
            animateToNight();
        } else {
            animateToDay();
        }

        screenshot = null;
    }

    void animateToNight() {
        // ViewAnimationUtils.createCircularReveal exists only from API 21, so older devices skip
        // the animation entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            screenshotView.setVisibility(View.GONE);
            return;
        }

        // Posted so it runs after the pending layout pass, when getWidth and getHeight return real
        // sizes.
        contentView.post(new Runnable() {
            @Override
            public void run() {

                int originalCenterX = revealCenterX;
                int originalCenterY = revealCenterY;

                // The radius is the diagonal of the overlay; for a 1080x1920 view it is about 2203,
                // so the circle covers the whole screen from any centre on it.
                float maxValue = (float) Math.hypot(screenshotView.getWidth(), screenshotView.getHeight());

                // Grows the recoloured content from radius 0 at the tap point outward, over the
                // old-theme snapshot.
                Animator translate =
                        ViewAnimationUtils.createCircularReveal(contentView,
                                originalCenterX, originalCenterY, 0, maxValue);

                translate.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // applyThemeColors put the snapshot on top; the content has to come above
                        // it once the reveal starts, or the growing circle would stay hidden.
                        contentView.bringToFront();

                        super.onAnimationStart(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // Once the circle covers everything, the snapshot is no longer visible, so
                        // the overlay is hidden.
                        screenshotView.setVisibility(View.GONE);
                    }
                });
                translate.start();
            }
        });
    }

    /**
     * Mirrors animateToNight in the other direction: the snapshot of the old look shrinks from
     * full radius to 0 onto the tap point, uncovering the recoloured content beneath it.
     */
    void animateToDay() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            screenshotView.setVisibility(View.GONE);
            return;
        }

        // Keeps the snapshot above the content so the shrinking circle is what the user sees.
        screenshotView.bringToFront();

        screenshotView.post(new Runnable() {
            @Override
            public void run() {
                int originalCenterX = revealCenterX;
                int originalCenterY = revealCenterY;

                float maxValue = (float) Math.hypot(screenshotView.getWidth(), screenshotView.getHeight());

                Animator translate =
                        ViewAnimationUtils.createCircularReveal(screenshotView,
                                originalCenterX, originalCenterY, maxValue, 0);

                translate.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        screenshotView.setVisibility(View.GONE);
                    }
                });
                translate.start();
            }
        });
    }

    /**
     * Must run before setupToolbar and applyThemeColors, which both use these fields.
     */
    void findViews() {
        toolbar = findViewById(R.id.pref_activity_toolbar);
        fragmentContainer = findViewById(R.id.pref_activity_fragment_container);
        contentView = findViewById(R.id.pref_activity_content);
        screenshotView = findViewById(R.id.pref_activity_screenshot);
    }

    /**
     * Expects captureScreenshotAt to have filled screenshot and the reveal centre, and the default
     * night mode to be set already. It covers the screen with the snapshot, recolours the views
     * underneath, and only then starts the reveal.
     */
    void applyThemeColors() {

        screenshotView.setVisibility(View.VISIBLE);
        screenshotView.setImageDrawable(new BitmapDrawable(getResources(), screenshot));
        screenshotView.bringToFront();

        // Refresh Theme
        getDelegate().applyDayNight();

        // These colours are looked up after the theme refresh step above, so they come from the
        // resources of the newly selected mode.
        int background = ResourcesCompat.getColor(getResources(), R.color.colorBackground, getTheme());
        int colorPrimary = ResourcesCompat.getColor(getResources(), R.color.colorPrimary, getTheme());
        resolveColor(R.attr.colorSwitchThumbNormal);
        resolveColor(android.R.attr.colorForeground);

        contentView.setBackgroundColor(background);

        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.toolbar_background, getTheme());
        toolbar.setBackgroundDrawable(drawable);

        // Only rows currently attached to the RecyclerView are recoloured in this loop; recycled
        // rows are handled by clearing pools and rebinding further down.
        RecyclerView rv = prefFragment.getListView();
        int count = rv.getChildCount();

        int textColor = ResourcesCompat.getColor(getResources(), R.color.textColorPrimary, getTheme());

        for (int i = 0; i < count; i++) {
            View view = rv.getChildAt(i);

            // A row that is a bare AppCompatTextView only gets the text colour. Every other row is
            // cast to ViewGroup and must contain android.R.id.icon and android.R.id.title.
            if (view instanceof AppCompatTextView) {
                AppCompatTextView appCompatTextView = (AppCompatTextView) view;
                appCompatTextView.setTextColor(textColor);
            } else {
                ViewGroup vg = (ViewGroup) view;
                ImageView icon = vg.findViewById(android.R.id.icon);
                icon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);

                TextView title = vg.findViewById(android.R.id.title);
                title.setTextColor(textColor);

                // The row's third child is treated as the widget container and its first child as
                // the checkbox or switch. A row with another layout would fail this cast or return
                // null.
                vg = (ViewGroup) vg.getChildAt(2);
                View checkbox = vg.getChildAt(0);
                if (checkbox instanceof AppCompatCheckBox) {
                    AppCompatCheckBox checkBox = (AppCompatCheckBox) checkbox;

                    // Both the unchecked and the checked state map to colorPrimary, so the box
                    // tint is the same in either state.
                    int states[][] = {{-android.R.attr.state_checked}, {android.R.attr.state_checked}};
                    int colors[] = {colorPrimary, colorPrimary};
                    ColorStateList stateList = new ColorStateList(states, colors);
                    CompoundButtonCompat.setButtonTintList(checkBox, stateList);
                }

                if (checkbox instanceof SwitchCompat) {
                    // ColorStateList uses the first state set that matches. Disabled wins first,
                    // then checked, and the empty set matches everything else. For example, an
                    // enabled checked switch gets index 1, and an enabled unchecked one gets index
                    // 2.
                    int states[][] = {
                            { -android.R.attr.state_enabled }, // Disabled
                            { android.R.attr.state_checked },  // Checked
                            {}                                 // Normal
                    };
                    int thumbColors[] = { 0xFFFABE00, 0xFFFABE00, 0xFFECECEC };
                    int trackColors[] = { 0xFF783E0D, 0xFF783E0D, 0xFFBDBDBD };
                    ColorStateList thumbColorStateList = new ColorStateList(states, thumbColors);
                    ColorStateList trackColorStateList = new ColorStateList(states, trackColors);

                    SwitchCompat switchCompat = (SwitchCompat) checkbox;
                    switchCompat.setThumbTintList(thumbColorStateList);
                    switchCompat.setTrackTintList(trackColorStateList);
                }
            }
        }

        // Reads the RecyclerView field named "a" by reflection and calls the declared "clear"
        // method on it. Any exception is only printed, so the rest of the recolouring still runs.
        try {
            Field mRecyclerPoolfield = RecyclerView.class.getDeclaredField("mRecycler");
            mRecyclerPoolfield.setAccessible(true);

            Class<?> recyclePoolClass = Class.forName(RecyclerView.Recycler.class.getName());
            Method clearMethod = recyclePoolClass.getDeclaredMethod("clear");
            clearMethod.setAccessible(true);
            clearMethod.invoke(mRecyclerPoolfield.get(rv));
        } catch (Exception e) {
            e.printStackTrace();
        }

        rv.getRecycledViewPool().clear();

        // Rebinding every position lets rows that were not attached during the loop above pick up
        // colours from the current theme.
        rv.getAdapter().notifyDataSetChanged();
        rv.invalidate();

        // Runs last, so the reveal starts only after every visible view has its new colours.
        applyDayNightMode();
    }

    /**
     * Resolves attr against the current theme, following references, and returns typedValue.data.
     * When the range check fails, it instead returns the default colour of the ColorStateList at
     * typedValue.resourceId.
     */
    private int resolveColor(int attr) {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(attr, typedValue, true);
        int color = typedValue.data;

        if (color < TypedValue.TYPE_FIRST_COLOR_INT || color > TypedValue.TYPE_LAST_COLOR_INT) {
            ResourcesCompat.getColorStateList(getResources(), typedValue.resourceId, getTheme());
            color = ResourcesCompat.getColorStateList(getResources(), typedValue.resourceId, getTheme()).getDefaultColor();
        }
        return color;
    }

    /**
     * Needs findViews to have set toolbar; the up button is given the tinted ic_back drawable.
     */
    void setupToolbar() {
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        Drawable drawable;
        // The getDrawable overload that takes a Theme needs API 21; older devices use the
        // theme-less call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = getResources().getDrawable(R.drawable.ic_back, getTheme());
        } else {
            drawable = getResources().getDrawable(R.drawable.ic_back);
        }
        // mutate gives this drawable its own state, so the white colour filter doesn't spread to
        // other places that load ic_back.
        drawable.mutate();
        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        ab.setHomeAsUpIndicator(drawable);

        setTitle(R.string.preference_activity_title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Snapshots the android.R.id.content group through its drawing cache, which is on only for the
     * capture. It then maps view's bounds into that group's coordinates to find the reveal centre.
     */
    void captureScreenshotAt(View view) {
        Window window = getWindow();
        ViewGroup viewGroup = (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
        viewGroup.setDrawingCacheEnabled(true);
        screenshot = Bitmap.createBitmap(viewGroup.getDrawingCache());
        viewGroup.setDrawingCacheEnabled(false);

        Rect loc = new Rect();
        view.getDrawingRect(loc);
        viewGroup.offsetDescendantRectToMyCoords(view, loc);

        // Midpoint of the mapped rect; for left 900, right 1000, top 300, bottom 380 the centre is
        // (950, 340).
        revealCenterX = (loc.left + loc.right) / 2;
        revealCenterY = (loc.top + loc.bottom) / 2;
    }

    /**
     * Matches preference.C() against key strings from resources and returns true when it handled
     * the click. A null key or an unknown key returns false.
     */
    public boolean handlePreferenceClick(Preference preference) {

        if (preference.getKey() == null) {
            return false;
        }

        if (preference.getKey().equals(getString(R.string.preference_key_daynight_mode))) {

            // Reads the flag back from default shared preferences, so the switch's new value must
            // already be stored when this runs.
            Boolean night = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.preference_key_daynight_mode), false);
            if (night) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }

            // Only a MySwitchPreference supplies a widget frame to centre the reveal on. Otherwise
            // captureScreenshotAt isn't called and the static fields keep whatever they held.
            if (preference instanceof MySwitchPreference) {
                MySwitchPreference sp = (MySwitchPreference) preference;

                captureScreenshotAt(sp.getWidgetFrame());

            }

            // Must come after the night-mode change and the capture, since it reads both the
            // refreshed theme and the snapshot.
            applyThemeColors();

            return true;

        } else if (preference.getKey().equals(getString(R.string.preference_key_rate_app))) {

            rateApp();

            return true;

        } else if (preference.getKey().equals(getString(R.string.preference_key_share_app))) {

            AppUtil.shareApp(this);

            return true;

        } else if (preference.getKey().equals(getString(R.string.preference_key_privacy_policy))) {

           openPrivacyPolicy();

            return true;

        } else if (preference.getKey().equals(getString(R.string.preference_key_stream_via_wifi_only))) {
            Boolean value = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.preference_key_stream_via_wifi_only), false);
            return true;
        }else if ( preference.getKey().equals(getString(R.string.key_play_earphone))){
            // Copies the play-on-earphone flag from EqualizerSettings into MusicUtils each time
            // this preference is clicked.
            MusicUtils.setPlayOnEarphone(EqualizerSettings.getInstance().isPlayOnEarphone());
             Logger.debug("Pref","play when inserted" + EqualizerSettings.getInstance().isPlayOnEarphone());
            return true;
        }else if ( preference.getKey().equals(getString(R.string.setting_key_license))){
            startActivity(new Intent(this,LicenseActivity.class));
            return true;
        }
        return false;
    }

    private void rateApp() {
        AppUtil.showRateDialog(this, true);
    }

    private void openPrivacyPolicy() {
        Intent intent = new Intent(this, PrivacyPolicyActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Notifies AdManager each time this activity is restarted.
        AdManager.getInstance().onActivityRestart(this);
    }
}
