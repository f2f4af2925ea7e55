package cos.mos.youtubeplayer.record.di;

import cos.mos.youtubeplayer.record.RecordActivity;

public interface RecordInjector {
    void inject(RecordActivity activity);
}
