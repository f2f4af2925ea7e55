/*
 * Test screen for two WAV inputs at fixed paths. RecordPreviewer plays them while seek bars change
 * vocal volume, background volume, vocal delay and position. The start button hands the same
 * settings to an OfflineProcessor that writes an AAC output file. A main-thread Handler polls the
 * playback position every 100 ms and leaves positionBar alone while a bar is being dragged.
 * onDestroy stops the polling before stopping the player.
 */
package cos.mos.youtubeplayer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import cos.mos.youtubeplayer.record.mix.OfflineProcessor;
import cos.mos.youtubeplayer.record.mix.RecordPreviewer;
import cos.mos.youtubeplayer.utils.Logger;

public class PreviewTestActivity extends AppCompatActivity {
    private RecordPreviewer audioProcessor;
    /**
     * Shared by all four bars, so dragging a volume or delay bar also pauses position updates
     * until that touch ends.
     */
    private boolean seeking;
    /**
     * Bound to the main looper, so the polling Runnable may touch positionBar directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_test);

        final SeekBar vocalVolumeBar = findViewById(R.id.vocal_volume);
        final SeekBar bgmVolumeBar = findViewById(R.id.bgm_volume);
        final SeekBar vocalDelayBar = findViewById(R.id.vocal_delay);
        final SeekBar positionBar = findViewById(R.id.position);

        final View playButton = findViewById(R.id.play);
        final View pauseButton = findViewById(R.id.pause);
        final View startButton = findViewById(R.id.start_generating);

        // One listener serves all three buttons and tells them apart by reference equality.
        final View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == playButton) {
                    // audioProcessor is assigned further down in onCreate; clicks can only arrive
                    // after onCreate returns, so it is set by then.
                    audioProcessor.play();
                }

                if (v == pauseButton) {
                    audioProcessor.pause();
                }

                if (v == startButton) {
                    OfflineProcessor processor = new OfflineProcessor("/storage/emulated/0/Music/Vocal123.wav",
                            "/storage/emulated/0/Music/Test123.wav", "/storage/emulated/0/Music/output.aac", new OfflineProcessor.Callback() {
                        @Override
                        public void onProgress(int progress) {
                            Logger.debug("PreviewTestActivity", "Progress " + progress);
                        }

                        @Override
                        public void onFinished() {
                            Toast.makeText(PreviewTestActivity.this, "complete", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.debug("PreviewTestActivity", "Generating failed:", e);
                        }
                    });

                    // Volume bars map progress to a fraction: progress 75 becomes 0.75f.
                    processor.setBgmVolume(bgmVolumeBar.getProgress() / 100f);
                    processor.setVocalVolume(vocalVolumeBar.getProgress() / 100f);
                    processor.setOffsetMs(vocalDelayBar.getProgress() * 100 - 5000);

                    processor.start();
                }
            }
        };

        playButton.setOnClickListener(buttonListener);
        pauseButton.setOnClickListener(buttonListener);
        startButton.setOnClickListener(buttonListener);

        audioProcessor = new RecordPreviewer("/storage/emulated/0/Music/Vocal123.wav",
                "/storage/emulated/0/Music/Test123.wav"
                , new RecordPreviewer.PreviewListener() {
            @Override
            public void onError(final Throwable throwable) {
                Logger.debug("PreviewTestActivity", "Vocal Error", throwable);
                // The Toast goes through runOnUiThread so it shows on the UI thread, whichever
                // thread reports the error.
                runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PreviewTestActivity.this, throwable.getMessage(), Toast
                                    .LENGTH_SHORT).show();
                        }
                    });
            }

            @Override
            public void onBgmError(final Throwable throwable) {
                Logger.debug("PreviewTestActivity", "BGM Error", throwable);
                runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PreviewTestActivity.this, throwable.getMessage(), Toast
                                    .LENGTH_SHORT).show();
                        }
                    });
            }

            @Override
            public void onStarted() {
                // The position bar's range is the preview duration, in the same units that
                // getPosition returns and seekTo takes.
                positionBar.setMax(audioProcessor.getDuration());
            }

            @Override
            public void onStateChanged(boolean playing) {

            }
        });

        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBar == vocalVolumeBar) {
                    audioProcessor.setVocalVolume(progress / 100f);
                    Logger.debug("Progress", "" + (progress / 100f));
                }

                if (seekBar == bgmVolumeBar) {
                    audioProcessor.setBgmVolume(progress / 100f);
                }

                if (seekBar == vocalDelayBar) {
                    audioProcessor.setVocalDelay(progress * 100 - 5000);
                }

                // The polling loop also changes positionBar through setProgress, which reports
                // fromUser false. Seeking only on user changes keeps that polling from seeking the
                // player back to its own position.
                if (seekBar == positionBar && fromUser) {
                    Logger.debug("PreviewTestActivity", "Seek" + progress);
                    audioProcessor.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
            }
        };

        vocalVolumeBar.setOnSeekBarChangeListener(listener);
        bgmVolumeBar.setOnSeekBarChangeListener(listener);

        vocalDelayBar.setOnSeekBarChangeListener(listener);

        positionBar.setOnSeekBarChangeListener(listener);

        // Self-rescheduling poll. Each run posts itself again 100 ms later until onDestroy removes
        // all callbacks.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int position = audioProcessor.getPosition();

                if (!seeking) {
                    positionBar.setProgress(position);
                }

                handler.postDelayed(this, 100);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stop the position polling loop before releasing the player
        handler.removeCallbacksAndMessages(null);
        // Stopped only after the polling has been removed, so no later poll can query the stopped
        // player.
        audioProcessor.stop();
    }
}
