/*
 * Base for the app's dialog fragments. It holds the MaterialDialog that subclasses build in
 * onCreateDialog and an autoDismiss flag that subclasses may clear. Its lifecycle overrides only
 * log and then defer to DialogFragment.
 */
package com.elremex.musicplayer.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;

public class BaseDialogFragment extends DialogFragment {
    private static final String TAG = "b";
    protected MaterialDialog dialog;
    protected boolean autoDismiss = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate: ");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.e(TAG, "onDismiss: ");
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
