/*
 * A bound Android service that runs one karaoke playback and recording engine for a client that
 * talks to it through Messengers. Requests arrive on ServiceHandler, which passes them to
 * dispatchMessage; that method routes on Message.what to methods acting on the KaraokeEngine built
 * by CREATE_KARAOKE. Replies go out through sendReply, which queues them in pendingMessages until
 * REGISTER_REPLY_MESSENGER supplies a reply messenger, and flushPendingMessages then delivers them
 * in order. Audio focus is requested on create and on play, and focus changes pause or resume
 * playback through focusLost. Position reports repeat on positionHandler every 100 ms until
 * stopped or until the service is destroyed.
 */
package cos.mos.youtubeplayer.record.services;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import cos.mos.youtubeplayer.record.mix.KaraokeEngine;
import cos.mos.youtubeplayer.utils.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class RecordService extends Service implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Bundle keys shared with clients; this class reads LOAD_FILE_PATH_KEY, LOOP_KEY,
     * POSITION_KEY, REMOVE_VOCAL_KEY and the two recording path keys, and writes POSITION_KEY and
     * DURATION_KEY into position replies.
     */
    public final static String WAV_PATH_KEY = "wavpath";
    public final static String MP3_PATH_KEY = "mp3path";
    public final static String TEMPO_KEY = "tempo";
    public final static String PITCH_KEY = "pitch";
    public final static String SAMPLE_RATE_KEY = "sampleRate";
    public final static String LOAD_FILE_PATH_KEY = "filepath";
    public final static String LOOP_KEY = "loop";
    public final static String DURATION_KEY = "duration";
    public final static String POSITION_KEY = "position";
    public final static String BGM_RECORDING_PATH_KEY = "bgmPath";
    public final static String VOCAL_RECORDING_PATH_KEY = "vocalPath";

    public final static String REMOVE_VOCAL_KEY = "removeVocal";

    /**
     * Request codes matched against Message.what in dispatchMessage; any code not handled there
     * falls to the default branch and is ignored.
     */
    public final static int REGISTER_REPLY_MESSENGER = 1;
    public final static int UNREGISTER_REPLY_MESSENGER = 2;
    public final static int CREATE_KARAOKE = 3;
    public final static int PLAY = 4;
    public final static int PAUSE = 5;
    public final static int SEEK = 8;
    public final static int START_SEND_POSITION_CHANGE = 9;
    public final static int STOP_SEND_POSITION_CHANGE = 19;
    public final static int START_RECORDING = 21;
    public final static int STOP_RECORDING = 22;
    public final static int SET_LOOP = 15;
    public final static int REMOVE_VOCAL = 16;

    /**
     * Reply codes sent back as Message.what; error replies carry the Throwable in Message.obj and
     * REPLY_PLAYSTATE_CHANGED carries a Boolean playing flag there.
     */
    public final static int REPLY_AUDIO_FOCUS_GAIN = 0xf00f;
    public final static int REPLY_AUDIO_FOCUS_LOSS = 0xf00e;
    public final static int REPLY_POSITION_CHANGE = 0xf00a;
    public final static int REPLY_CORE_CREATED = 0xf003;
    public final static int REPLY_PLAYSTATE_CHANGED = 0xf010;
    public final static int REPLY_BGM_EOF = 0xf00b;
    public final static int REPLY_VOCAL_RECORD_COMPLETE = 0xf008;
    public final static int REPLY_BGM_RECORD_COMPLETE = 0xf007;
    public final static int REPLY_BGM_RECORD_ERROR = 0xf004;
    public final static int REPLY_VOCAL_RECORD_ERROR = 0xf005;
    public final static int REPLY_BGM_LOAD_ERROR = 0xf006;
    public final static int REPLY_ERROR_NO_PERMISSION = 0xf001;
    public final static int REPLY_ERROR_IO = 0xf002;


    /**
     * Set once by startKaraoke; while it is null, every playback, seek and recording request
     * returns without effect.
     */
    KaraokeEngine karaoke;
    // Replies queued until a client registers its reply messenger
    List<Message> pendingMessages = new ArrayList<>();

    /**
     * A Handler built without a looper binds to the looper of the thread creating the service, so
     * requests are handled one at a time there.
     */
    ServiceHandler handler = new ServiceHandler(this);
    Messenger messenger = new Messenger(handler);
    private Messenger replyMessenger;

    /**
     * Runs the self-reposting position runnable; clearing all its callbacks ends the reports.
     */
    private Handler positionHandler = new Handler();
    private AtomicBoolean started = new AtomicBoolean(true);

    private boolean recording = false;
    private boolean focusGranted = false;
    /**
     * Set when play was refused focus or focus was lost, so that a later focus gain resumes
     * playback only in those cases.
     */
    private boolean focusLost;
    private boolean ignoreFocus = false;
    private AudioManager audioManager = null;

    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("RecordService", "Destroyed");
        // Gives up focus so the system stops calling onAudioFocusChange on this service.
        audioManager.abandonAudioFocus(this);

        // Position polling is cancelled before the engine is stopped, so no further position
        // replies are posted.
        stopSendPosition();
        if (karaoke != null) {

            try {
                // The listener is cleared before stop so engine events raised while stopping are
                // not sent as replies.
                karaoke.setListener(null);
                karaoke.stop();
            } catch (InterruptedException e) {
                Logger.log("RecordService", "Wait Karaoke destroy interrupted.");
            }
        }

    }

    /**
     * A second CREATE_KARAOKE is ignored while an engine exists. On success the client gets
     * REPLY_CORE_CREATED, then either focus gain plus REPLY_PLAYSTATE_CHANGED(true), or focus loss
     * with the engine paused.
     */
    private void startKaraoke(Message message) {
        if (karaoke != null)
            return;
        if (!hasRecordPermission()) {
            sendReply(Message.obtain(null, REPLY_ERROR_NO_PERMISSION));
            return;
        }
        try {
            String wavPath = message.getData().getString(LOAD_FILE_PATH_KEY);
            karaoke = new KaraokeEngine(RecordService.this, new KaraokeListener(), wavPath);
            sendReply(Message.obtain(null, REPLY_CORE_CREATED));
            // A return of 1 is AudioManager.AUDIOFOCUS_REQUEST_GRANTED.
            if (audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == 1){
                sendReply(Message.obtain(null, REPLY_AUDIO_FOCUS_GAIN));
                focusLost = false;
                sendReply(Message.obtain(null, REPLY_PLAYSTATE_CHANGED, true));
            } else {
                sendReply(Message.obtain(null, REPLY_AUDIO_FOCUS_LOSS));
                karaoke.pause();
            }
        } catch (IOException e) {
            sendReply(Message.obtain(null, REPLY_ERROR_IO, e));
        } catch (RuntimeException e) {
            sendReply(Message.obtain(null, REPLY_BGM_LOAD_ERROR, e));
        }
    }

    /**
     * synchronized so that concurrent callers cannot interleave while checking replyMessenger and
     * appending to pendingMessages.
     */
    private synchronized void sendReply(Message message) {
        if (replyMessenger == null) {
            pendingMessages.add(message);
        } else {
            try {
                replyMessenger.send(message);
            } catch (RemoteException e) {
                // A failed send is logged and the message is dropped, not queued.
                Log.w("RecordService", "Error occurred while sending reply message", e);
            }
        }
    }

    private boolean hasRecordPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    private void dispatchMessage(Message message) {
        switch (message.what) {
            case REGISTER_REPLY_MESSENGER:
                // Registering again replaces the previous target; after UNREGISTER_REPLY_MESSENGER
                // sets it to null, replies are queued again.
                replyMessenger = message.replyTo;
                flushPendingMessages();
                break;
            case UNREGISTER_REPLY_MESSENGER:
                replyMessenger = null;
                break;
            case CREATE_KARAOKE:
                startKaraoke(message);
                break;
            case PLAY:
                play();
                break;
            case PAUSE:
                pause();
                break;
            case SEEK:
                seek(message);
                break;
            case START_SEND_POSITION_CHANGE:
                startSendPosition();
                break;
            case STOP_SEND_POSITION_CHANGE:
                stopSendPosition();
                break;
            case SET_LOOP:
                setLoop(message);
                break;
            case REMOVE_VOCAL:
                setVocalRemoval(message);
                break;
            case START_RECORDING:
                startRecording(message);
                break;
            case STOP_RECORDING:
                stopRecording();
                break;
            default:
                break;
        }
    }

    private void stopRecording() {
        if (karaoke == null)
            return;
        karaoke.stopRecording();
    }

    private void startRecording(Message message) {
        if (karaoke == null)
            return;
        // A missing key yields null, which is passed to the engine unchanged.
        String bgmRecordFile = message.getData().getString(BGM_RECORDING_PATH_KEY);
        String vocalRecordFile = message.getData().getString(VOCAL_RECORDING_PATH_KEY);
        karaoke.startRecording(bgmRecordFile, vocalRecordFile);
    }

    private void stopSendPosition() {
        // A null token removes every pending callback and message, ending the position chain.
        positionHandler.removeCallbacksAndMessages(null);
    }

    private void setVocalRemoval(Message message) {
        if (karaoke == null)
            return;
        boolean removeVocal = message.getData().getBoolean(REMOVE_VOCAL_KEY);
        karaoke.setVocalCancel(removeVocal);
    }

    private void flushPendingMessages() {
        // Each queued reply is sent in arrival order; a failed send is logged, and the list is
        // cleared afterward whatever the outcome.
        for (Message message: pendingMessages) {
            try {
                replyMessenger.send(message);
            } catch (RemoteException e) {
                Log.w("RecordService", "Can't send message");
            }
        }
        pendingMessages.clear();
    }

    private void seek(Message message) {
        if (karaoke == null)
            return;
        // Without POSITION_KEY, getLong returns 0, so the seek goes to the start.
        karaoke.seekBgm(message.getData().getLong(POSITION_KEY));
    }

    private void pause() {
        if (karaoke == null)
            return;
        karaoke.pause();
        // Reports false so the client shows the paused state.
        sendReply(Message.obtain(null, REPLY_PLAYSTATE_CHANGED, false));
    }

    private void resume() {
        if (karaoke == null)
            return;
        karaoke.play();
        sendReply(Message.obtain(null, REPLY_PLAYSTATE_CHANGED, true));
    }

    /**
     * Focus is requested on every play; if refused, playback stays as it was and focusLost is set,
     * so a later AUDIOFOCUS_GAIN resumes it.
     */
    private void play() {
        if (karaoke == null)
            return;

        if (audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == 1) {
            sendReply(Message.obtain(null, REPLY_AUDIO_FOCUS_GAIN));
            focusLost = false;
            resume();
        } else {
            sendReply(Message.obtain(null, REPLY_AUDIO_FOCUS_LOSS));
            focusLost = true;
        }
    }

    private void setLoop(Message message) {
        if (karaoke == null)
            return;
        karaoke.setKeepPlayingAtEnd(message.getData().getBoolean(LOOP_KEY));
    }

    /**
     * Each call starts a new chain; two START_SEND_POSITION_CHANGE calls give two chains, so about
     * 20 reports per second, until stopSendPosition removes both.
     */
    private void startSendPosition() {
        // Reports position and duration every 100 ms until stopped
        Runnable positionRunnable = new Runnable() {
            @Override
            public void run() {
                // Returning here also skips the repost, which ends the chain.
                if (karaoke == null)
                    return;
                Message message = Message.obtain(null, REPLY_POSITION_CHANGE);
                Bundle data = new Bundle();
                data.putLong(POSITION_KEY, karaoke.getBgmPosition());
                data.putLong(DURATION_KEY, karaoke.getBgmDuration());
                message.setData(data);
                sendReply(message);
                // Reposts itself, so reports continue every 100 ms until callbacks are removed.
                positionHandler.postDelayed(this, 100);
            }
        };
        positionHandler.post(positionRunnable);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients send requests through this binder, but get replies only after sending
        // REGISTER_REPLY_MESSENGER with replyTo set.
        return messenger.getBinder();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only permanent loss and full gain are handled; transient losses and ducking fall through
        // and change nothing.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            pauseOnFocusLoss();
        }
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            resumeOnFocusGain();
        }
    }

    private void resumeOnFocusGain() {
        // The flag check keeps a gain from starting playback that the user paused.
        if(focusLost) {
            sendReply(Message.obtain(null, REPLY_AUDIO_FOCUS_GAIN));
            focusLost = false;
            resume();
        }
    }

    private void pauseOnFocusLoss() {
        sendReply(Message.obtain(null, REPLY_AUDIO_FOCUS_LOSS));
        focusLost = true;
        // pause follows the focus-loss reply with REPLY_PLAYSTATE_CHANGED(false).
        pause();
    }

    /**
     * Static, holding the service only through a WeakReference, so queued messages do not keep it
     * alive; messages arriving after it is collected are logged and dropped.
     */
    private static class ServiceHandler extends Handler {
        private final WeakReference<RecordService> serviceRef;

        ServiceHandler(RecordService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            RecordService service = serviceRef.get();
            if (service != null) {
                service.dispatchMessage(msg);
            } else {
                Logger.log("RecordService", "Service is recycled.");
            }
        }
    }

    /**
     * Forwards engine events to the client as replies through sendReply; both completion events
     * clear the recording flag.
     */
    private class KaraokeListener implements KaraokeEngine.Listener {
        @Override
        public void onVocalError(Throwable throwable) {
            Message message = Message.obtain(null, REPLY_VOCAL_RECORD_ERROR, throwable);
            sendReply(message);
        }

        @Override
        public void onBgmError(Throwable throwable) {
            Message message = Message.obtain(null, REPLY_BGM_RECORD_ERROR, throwable);
            sendReply(message);
        }

        @Override
        public void onVocalComplete() {
            recording = false;
            Message message = Message.obtain(null, REPLY_VOCAL_RECORD_COMPLETE);
            sendReply(message);
        }

        @Override
        public void onBgmComplete() {
            recording = false;
            Message message = Message.obtain(null, REPLY_BGM_RECORD_COMPLETE);
            sendReply(message);
        }

        @Override
        public void onPlaybackEnded() {
            Message message = Message.obtain(null, REPLY_BGM_EOF);
            sendReply(message);
        }
    }
}
