/*
 * Holds an AdContract.AdView fixed at construction, which ModuleProviderFactory reads back through
 * getModule().
 */
package cos.mos.youtubeplayer.record.di;

import cos.mos.youtubeplayer.record.contract.AdContract;

public class ModuleHolder {

    private final AdContract.AdView module;

    public ModuleHolder(AdContract.AdView module) {
        this.module = module;
    }

    public AdContract.AdView getModule() {
        return module;
    }
}
