/*
 * Keeps the Context given at construction and returns it unchanged to ContextProviderFactory.
 */
package cos.mos.youtubeplayer.record.di;

import android.content.Context;

public class ContextHolder {

    Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
