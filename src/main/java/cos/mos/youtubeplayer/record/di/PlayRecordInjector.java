package cos.mos.youtubeplayer.record.di;

import cos.mos.youtubeplayer.record.PlayRecordActivity;

/**
 * One injection entry point that fills the dependencies of a PlayRecordActivity.
 */
public interface PlayRecordInjector {
    void injectPlayRecordActivity(PlayRecordActivity activity);
}
