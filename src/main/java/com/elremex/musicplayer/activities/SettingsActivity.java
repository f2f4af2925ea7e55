/*
 * The player's settings screen (FragmentNavigator.openSettings, action navigate_settings): rows for
 * the theme colour (ColorSelectionActivity), the open-source licences (LicensesFragment) and the
 * privacy page (PrivacyFragment). A page opens over the rows; back returns to them.
 */
package com.elremex.musicplayer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.elremex.musicplayer.R;
import com.elremex.musicplayer.fragments.LicensesFragment;
import com.elremex.musicplayer.fragments.PrivacyFragment;

public class SettingsActivity extends BaseThemedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class calls setTheme before super.onCreate, and setContentView comes after this
        // line, so the inflated rows and toolbar pick up AppThemeLight.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is non-null here because setSupportActionBar has just installed the
        // toolbar as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.music_settings_title);

        findViewById(R.id.settings_theme_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, ColorSelectionActivity.class));
            }
        });
        findViewById(R.id.settings_licenses).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(new LicensesFragment());
            }
        });
        findViewById(R.id.settings_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(new PrivacyFragment());
            }
        });
    }

    /**
     * The rows are hidden first, and the page is added to settings_container with a back stack
     * entry. That way back pops the page instead of finishing the activity, and each call stacks
     * one more entry.
     */
    private void showPage(Fragment page) {
        findViewById(R.id.settings_list).setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.settings_container, page)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // super pops the top page when the back stack has one; with no pages it finishes the
        // activity. The rows and title come back only once the stack is empty, so with two pages
        // stacked the first back press still leaves the rows hidden.
        super.onBackPressed();
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            findViewById(R.id.settings_list).setVisibility(View.VISIBLE);
            getSupportActionBar().setTitle(R.string.music_settings_title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it pops pages and restores the
        // rows exactly as back does.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
