/*
 * Serves the Context stored in a ContextHolder. Each get() reads the holder's non-final field, so
 * it returns the current value, and a null there throws NullPointerException instead of being
 * returned.
 */
package cos.mos.youtubeplayer.record.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextProviderFactory implements Factory<Context> {

    private final ContextHolder holder;

    public ContextProviderFactory(ContextHolder holder) {
        this.holder = holder;
    }

    @Override
    public Context get() {
        return Preconditions.checkNotNull(holder.getContext(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Context> create(ContextHolder holder) {
        return new ContextProviderFactory(holder);
    }
}
