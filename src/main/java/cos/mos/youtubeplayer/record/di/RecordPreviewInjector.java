package cos.mos.youtubeplayer.record.di;

import cos.mos.youtubeplayer.record.RecordPreviewActivity;

/**
 * One injection entry point that fills the dependencies of a RecordPreviewActivity.
 */
public interface RecordPreviewInjector {
    void injectRecordPreviewActivity(RecordPreviewActivity activity);
}
