/*
 * Chooses the player's theme colour: MainColorFragment shows a preview of the library screen (it
 * calls onViewCreated once its view exists), and a row of swatches holds the colours of
 * ReverbPreset. A tap stores the primary and accent colour through the App Theme Engine under the
 * ThemeUtils key and recolours the preview.
 */
package com.elremex.musicplayer.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.appthemeengine.Config;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.fragments.MainColorFragment;
import com.elremex.musicplayer.util.DeviceUtils;
import com.elremex.musicplayer.util.ReverbPreset;
import com.elremex.musicplayer.util.ThemeUtils;

public class ColorSelectionActivity extends BaseThemedActivity {

    private View previewView;
    private int selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_selection);
        selected = indexOfAccent(Config.c(this, ThemeUtils.getBrandTag()));

        LinearLayout swatches = (LinearLayout) findViewById(R.id.color_swatches);
        int size = DeviceUtils.dpToPx(this, 48);
        for (int i = 0; i < ReverbPreset.primaryColors.length; i++) {
            final int index = i;
            View swatch = new View(this);
            swatch.setBackgroundColor(ReverbPreset.primaryColors[i]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = DeviceUtils.dpToPx(this, 8);
            swatches.addView(swatch, params);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectColor(index);
                }
            });
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.color_preview_container, new MainColorFragment())
                    .commit();
        }
    }

    /**
     * The stored colours are found again by their accent, the colour the theme engine reads back.
     */
    private static int indexOfAccent(int accent) {
        for (int i = 0; i < ReverbPreset.accentColors.length; i++) {
            if (ReverbPreset.accentColors[i] == accent)
                return i;
        }
        return 0;
    }

    private void selectColor(int index) {
        selected = index;
        int primaryColor = ReverbPreset.primaryColors[index];
        com.afollestad.appthemeengine.a_2.a(this, ThemeUtils.getBrandTag())
                .c(primaryColor)
                .g(ReverbPreset.accentColors[index])
                .e(com.afollestad.appthemeengine.a.a_2.b(primaryColor) ? Color.BLACK : Color.WHITE)
                .b();
        if (previewView != null)
            colorPreview(previewView);
    }

    /**
     * Called by MainColorFragment when its preview exists.
     */
    public void onViewCreated(View view) {
        previewView = view;
        colorPreview(view);
    }

    private void colorPreview(View view) {
        view.findViewById(R.id.toolbar).setBackgroundColor(ReverbPreset.primaryColors[selected]);
        view.findViewById(R.id.tabs).setBackgroundColor(ReverbPreset.primaryColors[selected]);
    }
}
