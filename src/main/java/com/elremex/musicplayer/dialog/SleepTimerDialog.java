/*
 * Shows a circular picker for a sleep timer and, while a timer is already running, a live
 * countdown with a Stop button. onCreateDialog reads the remaining seconds from MusicUtils, clamps
 * them to 0..7200, and sets the picker to the rounded-up minute count. A background thread polls
 * the remaining time once a second and passes changes to a Handler, which rewrites the countdown
 * text or hides it when the timer ends. The volatile stopped flag is shared by that thread, both
 * buttons and onDismiss, and setting it ends the polling.
 */
package com.elremex.musicplayer.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.appthemeengine.ATE;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elremex.musicplayer.MusicUtils;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.util.DeviceUtils;
import com.elremex.musicplayer.util.ThemeUtils;
import com.elremex.musicplayer.widgets.CircularSeekBar;

public class SleepTimerDialog extends BaseDialogFragment {

    /**
     * The picked value in minutes. It is set from the remaining time at creation and from each
     * seekbar change, and Set reads it.
     */
    int minutes;

    /**
     * The last remaining time seen, in seconds. The polling thread writes it and the handler reads
     * it to format the text.
     */
    int remainingSeconds;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this fragment, so
     * the views are updated there rather than on the polling thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 0 refreshes the countdown text; for example, 125 seconds shows "Current
                // Timer(02:05)".
                case 0:
                    // The dialog check skips updates once a button has set dialog to null.
                    if (dialog != null) {
                        remainText.setText("Current Timer(" + formatTime(remainingSeconds)
                                + ")");
                    }
                    break;
                // Message 1 means the timer has run out: the countdown is hidden and the Stop
                // button is cleared.
                case 1:
                    if (dialog != null) {
                        remainText.setVisibility(View.GONE);
                        dialog.setActionButton(DialogAction.NEGATIVE, null);
                    }
                    break;
            }
        }
    };
    /**
     * Starts true, so no thread runs unless a timer is active. It is volatile so the polling
     * thread sees writes made by the buttons and onDismiss.
     */
    volatile boolean stopped = true;
    TextView remainText = null;

    /**
     * Splits seconds into zero-padded minutes and seconds; for example, 3725 becomes "62:05".
     * Minutes are not wrapped into hours.
     */
    private String formatTime(int second) {
        int min = second / 60;
        int sec = second % 60;

        return String.format("%02d:%02d", min, sec);
    }

    public static SleepTimerDialog newInstance() {
        return new SleepTimerDialog();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        ContextThemeWrapper themedContext = new ContextThemeWrapper(
                getContext(), R.style.MyDialog);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(themedContext)
                .title(R.string.sleep_timer)
                .customView(R.layout.layout_sleep_timer, false)
                .positiveText(R.string.set)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction action) {
                        // Converts the picked minutes to seconds for MusicUtils. Nulling dialog
                        // and setting stopped stop both the handler updates and the polling
                        // thread.
                        MusicUtils.startSleepTimer(minutes * 60);
                        dialog = null;
                        stopped = true;
                        Toast.makeText(getContext(), getString(R.string.sleep_timer_set, minutes), Toast.LENGTH_SHORT).show();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction action) {
                        // Stop is offered only while a timer runs. It cancels the timer and shuts
                        // down updates the same way Set does.
                        MusicUtils.cancelSleepTimer();
                        dialog = null;
                        stopped = true;
                        Toast.makeText(getContext(), R.string.sleep_timer_cancel, Toast.LENGTH_SHORT).show();
                    }
                });

        // Clamps the remaining time into 0..7200 seconds, then rounds up to whole minutes. For
        // example, 61 seconds gives 2 minutes and 0 gives 0.
        remainingSeconds = MusicUtils.getSleepTimerRemaining();
        if (remainingSeconds < 0)
            remainingSeconds = 0;
        if (remainingSeconds > 120 * 60)
            remainingSeconds = 120 * 60;
        minutes = (int) Math.ceil(remainingSeconds / 60.0f);

        Thread viewUpdater = null;
        // Only a running timer gets the Stop button and a polling thread; with none running, the
        // dialog just offers Set.
        if (remainingSeconds > 0) {
            builder.negativeText(R.string.dialog_timer_stop);
            stopped = false;
            // Polls the remaining time once a second until the timer runs out or a button is pressed
            viewUpdater = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each pass reads the remaining time. A change is posted as message 0 and the
                    // thread sleeps a second. A value of 0 or less posts message 1 and ends the
                    // loop.
                    while (!stopped) {
                        Log.d("ContentValues", "run: " + System.currentTimeMillis());
                        int newRemaining = MusicUtils
                                .getSleepTimerRemaining();
                        if (newRemaining > 0) {
                            // Posting only on change avoids redundant redraws when two polls see
                            // the same second.
                            if (newRemaining != remainingSeconds) {
                                remainingSeconds = newRemaining;
                                handler.sendEmptyMessage(0);
                            }
                            try {
                                // An interrupt only cuts the sleep short; the loop goes on until
                                // stopped is set.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            stopped = true;
                            handler.sendEmptyMessage(1);
                            return;
                        }
                    }
                }
            });
        }

        dialog = builder.build();
        View customView = dialog.getCustomView();
        ATE.apply(customView, ThemeUtils.getThemeKey());

        final TextView timeText = (TextView) customView.findViewById(R.id.timer_time);
        remainText = (TextView) customView.findViewById(R.id.timer_remain);

        final CircularSeekBar seekbar = (CircularSeekBar) customView.findViewById(R.id.timer_seekbar);
        // The seekbar starts at the rounded-up minutes, which is 0 when no timer runs.
        seekbar.setProgress(minutes);
        timeText.setText(minutes + " min");
        seekbar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
                Log.d("ContentValues", "onProgressChanged: " + progress);
                // Every change, whether from the user or not, updates minutes, which Set reads
                // later.
                minutes = progress;

                timeText.setText(progress + " min");
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {

            }
        });

        // The thread starts only after dialog and remainText exist. Message 0 is sent first so the
        // countdown shows at once instead of after the first change.
        if (viewUpdater != null) {
            handler.sendEmptyMessage(0);
            viewUpdater.start();
        }

        return dialog;
    }

    @Override
    public void onStart() {
        // Clears autoDismiss on devices that DeviceUtils flags, before the base onStart runs.
        if (DeviceUtils.shouldKeepDialogOpen(getContext()))
            autoDismiss = false;

        super.onStart();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Ends the polling thread however the dialog is closed, including back or an outside
        // touch.
        stopped = true;
        super.onDismiss(dialogInterface);
    }
}
