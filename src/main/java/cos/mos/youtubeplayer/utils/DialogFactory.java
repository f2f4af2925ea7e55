/*
 * Holds one process-wide DialogFactory built by init; getInstance returns null until init runs,
 * and each init replaces the previous instance. The Context is held only through a WeakReference.
 */
package cos.mos.youtubeplayer.utils;

import android.content.Context;

import java.lang.ref.WeakReference;

public class DialogFactory {
    private static DialogFactory instance;

    private WeakReference<Context> contextRef;
    private String key;
    private int mode;

    public static DialogFactory getInstance() {
        return instance;
    }

    public static void init(Context context, String key) {
        instance = new DialogFactory(context, key);
    }

    private DialogFactory(Context context, String key) {
        contextRef = new WeakReference<>(context);
        this.key = key;
    }

    public void onStatus(int code) {
    }

    /** The night mode (an AppCompatDelegate.MODE_NIGHT_* value) the dialogs are shown in. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public static class ConfirmDialogBuilder extends android.support.v7.app.AlertDialog.Builder {
        /**
         * Defaults to true; setEnabled only stores the flag.
         */
        private boolean enabled = true;

        public ConfirmDialogBuilder(Context context) {
            super(context);
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
