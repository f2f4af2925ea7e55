/*
 * Shows the privacy policy layout with its toolbar installed as the action bar. It sets the title
 * and gives the up button a return icon tinted white.
 */
package cos.mos.youtubeplayer;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        Toolbar toolbar = findViewById(R.id.policy_activity_toolbar);

        setSupportActionBar(toolbar);

        setTitle(R.string.privacy_policy_activity_title);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        Drawable drawable;
        // The getDrawable overload that takes a Theme exists from API 21; older devices use the
        // theme-less call.
        if (Build.VERSION.SDK_INT >= 21) {
            drawable = getResources().getDrawable(R.drawable.ic_genres_return, getTheme());
        } else {
            drawable = getResources().getDrawable(R.drawable.ic_genres_return);
        }

        // mutate keeps the white filter on this drawable instance, not on other users of the same
        // resource.
        drawable.mutate();
        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        ab.setHomeAsUpIndicator(drawable);
    }
}
