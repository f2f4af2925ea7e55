package cos.mos.youtubeplayer.record.di;

import cos.mos.youtubeplayer.record.RecordActivity;

/**
 * One injection entry point that fills the dependencies of a RecordActivity.
 */
public interface RecordInjector {
    void injectRecordActivity(RecordActivity activity);
}
