/*
 * Shows the current time in the device's chosen 12- or 24-hour format. The text is set once when
 * the view is built and again on attach. While the view is attached, a receiver for the per-minute
 * time tick and for clock changes keeps it fresh.
 */
package com.elremex.musicplayer.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.AppCompatTextView;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import java.util.Date;

/**
 * A text view showing the device's time, updated each minute.
 */
public class CustomTimeView extends AppCompatTextView {
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    public CustomTimeView(Context context) {
        this(context, null);
    }

    public CustomTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateTime();
    }

    private void updateTime() {
        setText(DateFormat.getTimeFormat(getContext()).format(new Date()));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        // Registered on attach and unregistered on detach, so the two calls must stay paired;
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        getContext().registerReceiver(timeReceiver, filter);
        updateTime();
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().unregisterReceiver(timeReceiver);
        super.onDetachedFromWindow();
    }
}
