package cos.mos.youtubeplayer.record.di;

import cos.mos.youtubeplayer.record.RecordPreviewActivity;

public interface RecordPreviewInjector {
    void inject(RecordPreviewActivity activity);
}
