/*
 * Provides the AdContract.AdView kept in a ModuleHolder. Because the holder's field is final,
 * get() returns the same instance every time, and it throws NullPointerException if the holder was
 * built with null.
 */
package cos.mos.youtubeplayer.record.di;

import cos.mos.youtubeplayer.record.contract.AdContract;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ModuleProviderFactory implements Factory<AdContract.AdView> {

    private final ModuleHolder holder;

    public ModuleProviderFactory(ModuleHolder holder) {
        this.holder = holder;
    }

    @Override
    public AdContract.AdView get() {
        return Preconditions.checkNotNull(holder.getModule(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<AdContract.AdView> create(ModuleHolder holder) {
        return new ModuleProviderFactory(holder);
    }
}
