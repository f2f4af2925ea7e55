/*
 * Runs the karaoke recording screen by exchanging Messages with RecordService. setSong binds the
 * service; on connection the presenter registers its reply messenger and sends the song path.
 * Replies arrive through RecordHandler into handleServiceReply, which updates the playing flag,
 * progress, audio-focus hints, lyrics and errors. requestRecording pauses, rewinds and prepares
 * the view, and startRecording sends output paths and starts playback and a timer. Recording stops
 * on the user's toggle or on the onBgmEnd reply, and once both the vocal and bgm completion
 * replies arrive the preview opens with both files. Lyrics are read from and saved to the
 * database, and a native ad is loaded for the view.
 */
package cos.mos.youtubeplayer.record.presenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.record.contract.AdContract;
import cos.mos.youtubeplayer.record.model.Lyric;
import cos.mos.youtubeplayer.record.model.Song;
import cos.mos.youtubeplayer.record.services.RecordService;
import cos.mos.youtubeplayer.utils.AnalyticsTracker;
import cos.mos.youtubeplayer.utils.AppDatabase;
import cos.mos.youtubeplayer.utils.AppUtil;
import cos.mos.youtubeplayer.utils.Logger;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;

public class RecordPresenter implements ServiceConnection, AdContract.AdPresenter {

    private final Context context;
    private final AdContract.AdView view;

    /**
     * RecordHandler holds the presenter only weakly. replyMessenger wraps it and is handed to the
     * service as replyTo, so replies run on the handler's thread and are dropped once the
     * presenter is collected.
     */
    private RecordHandler incomingHandler = new RecordHandler(this);
    private Messenger replyMessenger = new Messenger(incomingHandler);
    /**
     * Null until onServiceConnected; sendMessage silently drops anything sent before then.
     */
    private Messenger serviceMessenger;

    private boolean playing = false;
    /**
     * Empty before any load; set to null while a load is pending or when saveLyric gets empty
     * text.
     */
    private String lyric = "";
    /**
     * Duration last reported by the service, in microseconds as the divisions in updateProgress
     * show. It is null until the first progress reply, and seekTo does nothing while it is null.
     */
    private Long durationMs = null;
    private boolean vocalRemoved;
    private boolean recording = false;
    /**
     * Becomes true in startRecording and is what hasStartedRecording reports; nothing in this
     * class clears it.
     */
    private boolean loaded;

    private int lyricWindow = 50;
    private int lyricScroll = 12;
    private Song song;

    /**
     * Reset to false in startRecording; tryStartListening needs both true before opening the
     * preview.
     */
    private boolean vocalDone, bgmDone;
    private String vocalPath, bgmPath;
    private AudioManager audioManager;

    private NativeAd adView;
    /**
     * Created without a looper argument, so it runs on the looper of the thread that builds the
     * presenter.
     */
    private Handler timerHandler = new Handler();
    private long startTime;

    enum RecordStage {
        LISTEN,
        RECOMMENDATION,
        SAVE,
        CANCEL
    }

    /**
     * Only assigned in startListening, to LISTEN.
     */
    private RecordStage stage;

    RecordPresenter(Context context, AdContract.AdView view) {
        this.context = context;
        this.view = view;
    }

    public void attachView() {
        view.setPresenter(this);
    }

    /**
     * Messages sent before the service connects are dropped; a RemoteException is shown as a toast
     * and logged, not rethrown.
     */
    private void sendMessage(Message msg) {
        if (serviceMessenger == null) return;
        try {
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            Toast.makeText(context, "Error occurred while sending message to service.", Toast.LENGTH_SHORT).show();
            Logger.error("RecordPresenter", "Error occurred while sending message to service.", e);
        }
    }

    @Override
    public void togglePlayPause() {
        //Play/Pause
        AnalyticsTracker.logGroupItem("KARAOKE_ALL_SONGS", "Play/Pause");
        // playing follows the service's replies through setPlaying, so this only sends a request
        // and the view updates when the reply comes back.
        if (playing) {
            sendPause();
        } else {
            sendPlay();
        }
    }

    private void sendPlay() {
        sendMessage(Message.obtain(null, 4));
    }

    private void sendPause() {
        sendMessage(Message.obtain(null, 5));
    }

    @Override
    public void saveLyric(final String text) {
        // In memory an empty text becomes null. In the database the same case deletes the row for
        // song.path, and any other text is inserted for that path, on the IO scheduler without
        // waiting.
        lyric = text;
        if (text.isEmpty()) lyric = null;
        //Lyric
        AnalyticsTracker.logGroupItem("KARAOKE_ALL_SONGS", "Lyric");
        view.showLyric();
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                if (text.isEmpty()) {
                    AppDatabase.getInstance().lyricDao().deleteLyrics(song.path);
                } else {
                    AppDatabase.getInstance().lyricDao().insertLyrics(new Lyric(song.path, text));
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    @Override
    public void setAdIndex(int index) {

    }

    @Override
    public void setAdDelay(int index) {

    }

    @Override
    public void seekTo(int second) {
        if (durationMs == null) return;
        // position in microseconds
        sendParam(8, "position", (long) second * 1000 * 1000);
    }

    @Override
    public String getLyric() {
        return lyric;
    }

    @Override
    public void toggleVocalRemoval() {
        // Flipped and shown locally at once, without waiting for a reply.
        vocalRemoved = !vocalRemoved;
        //vocal removal
        AnalyticsTracker.logGroupItem("KARAOKE_ALL_SONGS", "VocalRemoval");
        sendParam(16, "removeVocal", vocalRemoved);
        view.updateVocalRemoval();
    }

    @Override
    public void toggleRecording() {
        //Record Start/Stop
        AnalyticsTracker.logGroupItem("KARAOKE_ALL_SONGS", "Record Start/Stop");
        if (recording) {
            stopRecording();
        } else {
            requestRecording();
        }
    }

    /**
     * Pauses and rewinds first; the rewind does nothing until a progress reply has set durationMs.
     * With a wired headset the view starts its countdown, otherwise it shows the ad footer, and
     * controls are disabled in both cases.
     */
    private void requestRecording() {
        sendPause();
        seekTo(0);
        if (audioManager.isWiredHeadsetOn()) {
            view.startCountdown();
        } else {
            view.showAdFooter();
        }
        view.disableControls();
    }

    /**
     * Sends code 22, then pauses and stops the timer; recording stays true until tryStartListening
     * sees both completion replies.
     */
    private void stopRecording() {
        sendMessage(Message.obtain(null, 22));
        sendPause();
        view.disableControls();

        stopTimer();
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public boolean isVocalRemoved() {
        return vocalRemoved;
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public boolean hasStartedRecording() {
        return loaded;
    }

    @Override
    public void setSong(final Song song, boolean init) {
        this.song = song;

        // Binding is asynchronous and the song path is sent from onServiceConnected, so song is
        // set before the bind. audioManager and adView are created here, so requestRecording and
        // release rely on setSong having run.
        Intent intent = new Intent(context, RecordService.class);
        context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        // The tutorial hint is skipped when init is true.
        if (!init) showRecordingHint();

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        adView = new NativeAd(context, "YOUR_PLACEMENT_ID");
        adView.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.debug("RecordPresenter", "Load ad failed: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                view.showNativeAd(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        adView.loadAd();
    }

    private void showRecordingHint() {
        // Reads the flag that dontShowTutorialAgain writes in the "record" preferences.
        SharedPreferences sp = context.getSharedPreferences("record", Context.MODE_PRIVATE);
        boolean doNotShowAgain = sp.getBoolean("record_dont_show_again", false);
        if (!doNotShowAgain) {
            view.showTutorial();
        }
    }

    @Override
    public void release() {
        Logger.debug("RecordPresenter", "Destroyed");
        // Unbinds, stops the elapsed-time loop and destroys the ad, which comes from setSong.
        context.unbindService(this);
        stopTimer();
        adView.destroy();
    }

    @Override
    public void play() {
        sendMessage(Message.obtain(null, 4));
    }

    @Override
    public void startRecording() {
        // Without mounted external storage the screen closes with a hint before any message is
        // sent.
        if (!AppUtil.isExternalStorageMounted()) {
            Toast.makeText(context, R.string.external_not_available_hint, Toast.LENGTH_SHORT).show();
            view.finish();
            return;
        }

        // Fixed file names in the app's external files directory, so each recording replaces the
        // previous pair.
        File sharedFolder = context.getExternalFilesDir(null);
        vocalDone = bgmDone = false;
        bgmPath = new File(sharedFolder, "bgm.wav").getAbsolutePath();
        vocalPath = new File(sharedFolder, "vocal.wav").getAbsolutePath();

        Bundle pathMap = new Bundle();
        pathMap.putString("bgmPath", bgmPath);
        pathMap.putString("vocalPath", vocalPath);
        // The output paths go to the service as code 21 before looping is turned off with code 15
        // and play is sent.
        Message msg = Message.obtain(null, 21);
        msg.setData(pathMap);
        sendMessage(msg);

        recording = true;

        sendParam(15, "loop", false);
        sendPlay();

        // Only the record control stays enabled; hasStartedRecording turns true and the timer
        // counts from this moment.
        view.disableControlsExceptRecord();
        this.loaded = true;
        view.updateRecordingState();

        startTimer();
    }

    @Override
    public void onRecordPermissionResult(boolean visible) {
        // On grant, the song path is sent again with code 3, the same message onServiceConnected
        // sends; on denial the screen closes.
        if (visible) {
            sendParam(3, "filepath", song.path);
        } else {
            Toast.makeText(context, "Permission needed", Toast.LENGTH_SHORT).show();
            view.finish();
        }
    }

    @Override
    public Uri getAdUri() {
        return song.getAlbumArtUri();
    }

    @Override
    public void dontShowTutorialAgain() {
        SharedPreferences sp = context.getSharedPreferences("record", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("record_dont_show_again", true);
        editor.apply();
    }

    public void startListening() {
        this.stage = RecordStage.LISTEN;
        view.openPreview(bgmPath, vocalPath, song);
    }

    @Override
    public String getAdText() {
        return song.title;
    }

    /**
     * Uses elapsedRealtime so wall-clock changes do not affect it. The runnable reposts itself
     * every second until stopTimer clears the handler, e.g. 65400 ms elapsed shows "01:05".
     */
    private void startTimer() {
        startTime = SystemClock.elapsedRealtime();
        timerHandler.post(new Runnable() {
            @Override
            public void run() {
                long elapsedTime = SystemClock.elapsedRealtime() - startTime;
                String timeString = formatDuration(elapsedTime);
                view.showRecordedTime(timeString);
                timerHandler.postDelayed(this, 1000);
            }
        });
    }

    private void stopTimer() {
        timerHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Truncates to whole seconds without capping minutes, e.g. 3725000 ms gives "62:05".
     */
    private String formatDuration(long timeMs) {
        long seconds = timeMs / 1000;
        long minute = seconds / 60;
        long second = seconds % 60;
        return String.format("%02d:%02d", minute, second);
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        serviceMessenger = new Messenger(iBinder);
        // The registration message (code 1) carries replyTo and is sent before the song path, so
        // the service receives the reply messenger first.
        Message msg = Message.obtain(null, 1);
        msg.replyTo = replyMessenger;
        sendMessage(msg);
        sendParam(3, "filepath", song.path);
    }

    // replies sent back by RecordService
    private void handleServiceReply(Message msg) {
        // Codes not listed are ignored. The error cases cast msg.obj to Throwable and the playing
        // case to Boolean, so those replies must carry such an object; 61444 and 61445 are handled
        // alike.
        switch (msg.what) {
            case 61456:
                setPlaying((Boolean) msg.obj);
                break;
            case 61455:
                onAudioFocusGain();
                break;
            case 61454:
                onAudioFocusLoss();
                break;
            case 61443:
                onCoreCreated();
                break;
            case 61441:
                onNoPermission();
                break;
            case 61451:
                onBgmEnd();
                break;
            case 61448:
                Toast.makeText(context, "vocal record complete", Toast.LENGTH_SHORT).show();
                onVocalDone();
                break;
            case 61447:
                Toast.makeText(context, "bgm record complete", Toast.LENGTH_SHORT).show();
                onBgmDone();
                break;
            case 61450:
                updateProgress(msg);
                break;
            case 61446:
                showFileError(msg);
                break;
            case 61442:
                Toast.makeText(context, "io error occurred while creating temp file.", Toast.LENGTH_SHORT).show();
                showFileError(msg);
                break;
            case 61444:
                showRecordError(msg);
                break;
            case 61445:
                showRecordError(msg);
                break;
        }
    }

    private void showRecordError(Message msg) {
        Logger.error("RecordPresenter", "Record Error", (Throwable) msg.obj);
        Toast.makeText(context, "Error occurred while recording: " + ((Throwable) msg.obj).getMessage(), Toast.LENGTH_LONG).show();
        view.finish();
    }

    private void showFileError(Message msg) {
        Toast.makeText(context, "Error occurred while opening file: " + ((Throwable) msg.obj).getMessage(), Toast.LENGTH_LONG).show();
        view.finish();
    }

    private void setPlaying(boolean playing) {
        this.playing = playing;
        view.updatePlayState();
    }

    private void onAudioFocusGain() {
        view.hideAudioFocusHint();
    }

    private void onAudioFocusLoss() {
        view.showAudioFocusHint();
    }

    /**
     * Reloads the lyric, shows song info and sends code 9 to the service.
     */
    private void onCoreCreated() {
        loadLyric(song);
        view.showSongInfo();
        sendMessage(Message.obtain(null, 9));
    }

    private void loadLyric(Song song) {
        // Clearing first keeps the last lyric from showing while the query runs; each later
        // emission for song.path replaces it on the main thread.
        lyric = null;
        view.showLyric();
        AppDatabase.getInstance().lyricDao().observeLyrics(song.path).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Lyric>() {
                    @Override
                    public void accept(Lyric lyricEntry) throws Exception {
                        lyric = lyricEntry.lyrics;
                        view.showLyric();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.debug("RecordPresenter", "Query Lyric Failed.", throwable);
                    }
                });
    }

    private void onNoPermission() {
        view.requestRecordPermission();
    }

    private void onBgmEnd() {
        // Logs the same analytics event as a user stop; playing is cleared whether or not
        // recording was active.
        if (recording) {
            //Record Start/Stop
            AnalyticsTracker.logGroupItem("KARAOKE_ALL_SONGS", "Record Start/Stop");
            stopRecording();
        }
        playing = false;
        view.updatePlayState();
    }

    private void onVocalDone() {
        vocalDone = true;
        tryStartListening();
    }

    /**
     * The vocal and bgm replies may come in either order; whichever arrives second clears
     * recording and opens the preview with both paths.
     */
    private void tryStartListening() {
        if (vocalDone && bgmDone) {
            recording = false;
            view.updateRecordingState();
            startListening();
        }
    }

    private void onBgmDone() {
        bgmDone = true;
        tryStartListening();
    }

    private void updateProgress(Message msg) {
        // Values are in microseconds: a duration of 215,000,000 gives setDuration(215) and
        // "03:35", and a position of 62,500,000 gives 62 seconds and "01:02". setDuration is only
        // called when the duration changes.
        long newDuration = msg.getData().getLong("duration");
        long currentPosition = msg.getData().getLong("position");
        if (!(durationMs != null && durationMs.equals(newDuration))) {
            durationMs = newDuration;
            view.setDuration((int) (newDuration / 1000 / 1000));
        }

        long currentMs = currentPosition / 1000;
        int second = (int) (currentMs / 1000);
        String currentText = formatDuration(currentMs);
        String durationText = formatDuration(durationMs / 1000);

        view.showProgress(currentText, durationText, second);
    }

    /**
     * Static with a weak reference, so the handler, held by the messenger given to the service,
     * does not keep the presenter alive; messages after collection are dropped.
     */
    private static class RecordHandler extends Handler {
        private WeakReference<RecordPresenter> presenterRef;

        RecordHandler(RecordPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            RecordPresenter presenter = presenterRef.get();
            if (presenter != null) {
                presenter.handleServiceReply(msg);
            }
        }
    }

    /**
     * Puts the value into a Bundle under keyValue with the putter matching its runtime type, e.g.
     * seekTo's Long goes through putLong. A null or any other type leaves the Bundle empty, but
     * the message is still sent.
     */
    private <T> void sendParam(int msg, String keyValue, T param) {
        Message newMsg = Message.obtain(null, msg);
        Bundle map = new Bundle();
        if (param instanceof Float) map.putFloat(keyValue, (Float) param);
        if (param instanceof Double) map.putDouble(keyValue, (Double) param);
        if (param instanceof Integer) map.putInt(keyValue, (Integer) param);
        if (param instanceof Long) map.putLong(keyValue, (Long) param);
        if (param instanceof String) map.putString(keyValue, (String) param);
        if (param instanceof Boolean) map.putBoolean(keyValue, (Boolean) param);

        newMsg.setData(map);
        sendMessage(newMsg);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }

}
