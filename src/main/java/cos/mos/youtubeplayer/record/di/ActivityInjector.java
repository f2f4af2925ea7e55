/*
 * Declares a single injection entry point that takes a KaraokeFragment.
 */
package cos.mos.youtubeplayer.record.di;

import cos.mos.youtubeplayer.record.KaraokeFragment;

public interface ActivityInjector {

    void inject(KaraokeFragment fragment);
}
