/*
 * Extends AppCompatSeekBar with one int, the band, stored by setBand and returned by getBand. It
 * is 0 until set, and nothing inside the bar reads it.
 */
package com.elremex.musicplayer.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

/**
 * A seek bar that also remembers which equalizer band it sets.
 */
public class CircleProgress extends AppCompatSeekBar {
    private int band;

    public CircleProgress(Context context) {
        super(context);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBand(int band) {
        this.band = band;
    }

    public int getBand() {
        return band;
    }
}
