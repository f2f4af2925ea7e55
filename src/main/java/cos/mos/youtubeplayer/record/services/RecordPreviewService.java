/*
 * Bound service that plays a preview of a backing track mixed with a vocal track through a
 * RecordPreviewer, and renders the mix to a file through OfflineProcessor. Clients control it only
 * by sending Message codes to the Messenger that onBind returns. ServiceHandler passes each
 * message to dispatchMessage, which routes the code to a private method. Results go back through
 * broadcast to every Messenger registered with REGISTER_REPLY_MESSENGER. The playing flag is
 * shared by play/pause, the previewer callbacks and audio-focus loss, and each change is broadcast
 * as PLAY_STATE_CHANGED. OPEN must arrive before any play, pause, seek, volume, delay or position
 * message, because those use the player that loadFiles creates.
 */
package cos.mos.youtubeplayer.record.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import cos.mos.youtubeplayer.record.mix.OfflineProcessor;
import cos.mos.youtubeplayer.record.mix.RecordPreviewer;
import cos.mos.youtubeplayer.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RecordPreviewService extends Service
        implements AudioManager.OnAudioFocusChangeListener, RecordPreviewer.PreviewListener {

    /**
     * Period of the self-rescheduling runnable in startPositionUpdates, so registered clients get
     * about ten POSITION_CHANGE messages per second (1000 / 100).
     */
    private static final int POSITION_CHANGE_INTERVAL_MILLIS = 100;

    /** input: BGMFilename, VocalFilename */
	public static final int OPEN = 2;
    /** input: nothing */
	public static final int START_SEND_POSITION_CHANGE = 3;
    /** input: nothing */
	public static final int STOP_SEND_POSITION_CHANGE = 4;
    /** input: nothing */
	public static final int PLAY = 15;
    /** input: nothing */
	public static final int PAUSE = 16;
    /** input: nothing */
	public static final int TOGGLE_PLAY_PAUSE = 17;
    /** input: vocalDelay */
	public static final int SET_VOCAL_DELAY = 10;
    /** output: nothing */
	public static final int LOAD_SUCCESS = 1003;
    /** output: BGMPosition, BGMDuration */
	public static final int POSITION_CHANGE = 1004;
    /** output: isPlaying */
	public static final int PLAY_STATE_CHANGED = 1005;
    /** input: BGMVolume */
	public static final int SET_BGM_VOLUME = 11;
    /** input: VocalVolume */
	public static final int SET_VOCAL_VOLUME = 12;
    /** input: timeMillis */
	public static final int SEEK = 14;
    /** input: bgmFilename, vocalFilename, generatedFilename */
	public static final int START_GENERATE_FILE = 19;
    /** output: progress */
	public static final int GENERATING_FILE_PROGRESS_CHANGED = 1006;
    /** output: nothing */
	public static final int GENERATING_FILE_COMPLETE = 1007;

	/**
	 * These two codes carry no Bundle; the client Messenger is taken from msg.replyTo.
	 */
	public static final int REGISTER_REPLY_MESSENGER = 1;
	public static final int UNREGISTER_REPLY_MESSENGER = 18;
    /** output: reason */
	public static final int VOCAL_LOAD_ERROR = 1002;
    /** output: reason */
	public static final int BGM_LOAD_ERROR = 1001;
    /** output: reason */
	public static final int GENERATING_FILE_ERROR = 1008;
	public static final String LOAD_ERROR_REASON_KEY = "Reason";
    public static final String BGM_FILENAME_KEY = "BGMFilename";
    public static final String GENERATED_FILENAME_KEY = "GeneratedFilename";
    public static final String VOCAL_FILENAME_KEY = "VocalFilename";
    public static final String BGM_POSITION_KEY = "BGMPosition";
    public static final String BGM_DURATION_KEY = "BGMDuration";
    public static final String BGM_VOLUME_KEY = "BGMVolume";
    public static final String VOCAL_VOLUME_KEY = "VocalVolume";
    /**
     * seek reads the target time in milliseconds under this key, and gets 0 (the start) if the key
     * is absent.
     */
    public static final String SEEK_POSITION_KEY = "SeekPosition";
    public static final String VOCAL_POSITION_KEY = "VocalPosition";
    public static final String VOCAL_DURATION_KEY = "VocalDuration";
    public static final String VOCAL_DELAY_KEY = "VocalAdvance";

    private AudioManager audioManager;
	/**
	 * Stays null until the first OPEN, and each later OPEN replaces it with a new previewer.
	 */
	private RecordPreviewer player;
	/**
	 * Built in the constructor with no Looper argument, so it posts to the looper of the thread
	 * that constructs the service.
	 */
	private Handler positionHandler;
    /**
     * Cached play state; togglePlayPause decides from it, and it is reported as arg1 1 or 0.
     */
    private boolean playing;

    /**
     * Holds the service only through a WeakReference, so messages that arrive after the service
     * has been collected are dropped.
     */
    Handler handler = new ServiceHandler(this);

    /**
     * Target we publish for clients to send messages to.
     */
    Messenger messenger = new Messenger(handler);

    /**
	 * list of all activities that implements messengers in order to receive broadcast
	 */
	private List<Messenger> replyMessengers;

    /**
     * Only context-free objects are created here; audioManager waits for onCreate because
     * getSystemService needs an attached Context.
     */
    public RecordPreviewService() {
    	replyMessengers = new ArrayList<Messenger>();
        positionHandler = new Handler();
    }
    
	@Override
	public void onCreate() {
		super.onCreate();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Gives back the focus that play requested and clears the position loop, so its runnable
		// stops reading player after teardown.
		audioManager.abandonAudioFocus(this);
        positionHandler.removeCallbacksAndMessages(null);
		if (player != null) {
			player.stop();
		}
	}

    @Override
	public IBinder onBind(Intent intent) {
        return messenger.getBinder();
	}

	/**
	 * Needs player from a prior OPEN; playing is cleared whatever the previewer's real state.
	 */
	private void pause() {
        player.pause();
        playing = false;
		broadcastPlayState();
	}

	/**
	 * If focus is denied, player and playing are left unchanged, but the state is still broadcast
	 * so the client learns the request had no effect.
	 */
	private void play() {
		if (audioManager.requestAudioFocus(this,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			player.play();
			playing = true;
		}

        broadcastPlayState();
	}
	
	/**
	 * Each client gets its own copy made by Message.obtain(message), because every send needs a
	 * separate Message instance; the original is never sent. A client whose send fails is logged
	 * and stays registered.
	 */
	private void broadcast(Message message) {
		synchronized (this) {
			for (Messenger replyMessenger : replyMessengers) {
				try {
					replyMessenger.send(Message.obtain(message));
				} catch (RemoteException e) {
					Log.d("RecordPreviewService", "Error occurred while sending reply back to activity.", e);
				}
			}
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Only a permanent focus loss pauses playback; transient losses, ducking and regaining
		// focus leave playback as it is.
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
			pause();
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			break;
		default:
			break;
		}
	}

    @Override
	public void onError(Throwable throwable) {
		Logger.error("RecordPreviewService", "Load Vocal Error", throwable);

        Message message = Message.obtain(null, VOCAL_LOAD_ERROR);
        Bundle data = new Bundle();
        data.putString(LOAD_ERROR_REASON_KEY, throwable.getMessage());
        message.setData(data);
        broadcast(message);
	}

    @Override
	public void onBgmError(Throwable throwable) {
        Logger.error("RecordPreviewService", "Load BGM Error", throwable);

        Message message = Message.obtain(null, BGM_LOAD_ERROR);
        Bundle data = new Bundle();
        data.putString(LOAD_ERROR_REASON_KEY, throwable.getMessage());
        message.setData(data);
        broadcast(message);
	}

	@Override
	public void onStarted() {
        broadcast(Message.obtain(null, LOAD_SUCCESS));

		playing = true;
        broadcastPlayState();
	}

    @Override
    public void onStateChanged(boolean playing) {
        this.playing = playing;
        broadcastPlayState();
    }

    /**
     * Codes not listed, including the output codes 1001–1008, are ignored without any reply.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case REGISTER_REPLY_MESSENGER:
                replyMessengers.add(msg.replyTo);
                break;
            case UNREGISTER_REPLY_MESSENGER:
                replyMessengers.remove(msg.replyTo);
                break;
            case START_GENERATE_FILE:
                generateFile(msg);
                break;
            case TOGGLE_PLAY_PAUSE:
                togglePlayPause();
                break;
            case PLAY:
                play();
                break;
            case PAUSE:
                pause();
                break;
            case OPEN:
                loadFiles(msg);
                break;
            case START_SEND_POSITION_CHANGE:
                startPositionUpdates();
                break;
            case STOP_SEND_POSITION_CHANGE:
                stopPositionUpdates();
                break;
            case SET_VOCAL_DELAY:
                setVocalDelay(msg);
                break;
            case SET_BGM_VOLUME:
                setBgmVolume(msg);
                break;
            case SET_VOCAL_VOLUME:
                setVocalVolume(msg);
                break;
            case SEEK:
                seek(msg);
                break;
        }
    }

    private void togglePlayPause() {
        if (playing) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Works apart from player, so OPEN is not needed first. Missing Bundle values default to 0:
     * with no BGM_VOLUME_KEY the backing track is mixed at volume 0.0f.
     */
    private void generateFile(Message msg) {
        Log.d("RecordPreviewService", "Generating File:" + msg.getData().getString(BGM_FILENAME_KEY));

		String bgmFilename = msg.getData().getString(BGM_FILENAME_KEY);
		String vocalFilename = msg.getData().getString(VOCAL_FILENAME_KEY);
		String generatedFilename = msg.getData().getString(GENERATED_FILENAME_KEY);
		float bgmVolume = msg.getData().getFloat(BGM_VOLUME_KEY);
		float vocalVolume = msg.getData().getFloat(VOCAL_VOLUME_KEY);
		int vocalOffset = msg.getData().getInt(VOCAL_DELAY_KEY);
		
		// The callback holds this service weakly, so a long render does not keep a destroyed
		// service alive.
		OfflineProcessor processor =
                new OfflineProcessor(vocalFilename, bgmFilename, generatedFilename,
                        new GenerationCallback(this));
		processor.setBgmVolume(bgmVolume);
		processor.setVocalVolume(vocalVolume);
		processor.setOffsetMs(vocalOffset);

		processor.start();
    }

    /**
     * Static nested class, so a queued message does not hold a strong reference to the service.
     */
    private static class ServiceHandler extends Handler {
        WeakReference<RecordPreviewService> serviceRef;

        ServiceHandler(RecordPreviewService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            RecordPreviewService service = serviceRef.get();
            if (service == null) {
                return;
            }
            service.dispatchMessage(msg);
        }
    }

    /**
     * Progress travels in arg1 and the error reason in obj. Load errors, by contrast, put their
     * reason in a Bundle.
     */
    static class GenerationCallback implements OfflineProcessor.Callback {
        private final WeakReference<RecordPreviewService> serviceRef;

        GenerationCallback(RecordPreviewService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void onProgress(int progress) {
            RecordPreviewService service = serviceRef.get();
            if (service != null) {
                service.broadcast(Message.obtain(null, GENERATING_FILE_PROGRESS_CHANGED, progress, 0));
            }
        }

        @Override
        public void onFinished() {
            RecordPreviewService service = serviceRef.get();
            if (service != null) {
                service.broadcast(Message.obtain(null, GENERATING_FILE_COMPLETE));
            }
        }

        @Override
        public void onError(Throwable e) {
            RecordPreviewService service = serviceRef.get();
            // Logged even when the service is gone, so the error is never lost silently.
            Logger.error("RecordPreviewService", "error occurred while generating file:", e);
            if (service != null) {
                service.broadcast(Message.obtain(null, GENERATING_FILE_ERROR, e.getMessage()));
            }
        }
    }

    private void broadcastPlayState() {
        // arg1 is 1 while playing and 0 otherwise; arg2 is always 0.
        broadcast(Message.obtain(null, PLAY_STATE_CHANGED, playing ? 1 : 0, 0));
    }

    private void seek(Message msg) {
        int timeMillis = msg.getData().getInt(SEEK_POSITION_KEY);
        player.seekTo(timeMillis);
    }

    private void setVocalVolume(Message msg) {
        float pitch = msg.getData().getFloat(VOCAL_VOLUME_KEY);
        player.setVocalVolume(pitch);
    }

    private void setBgmVolume(Message msg) {
        float pitch = msg.getData().getFloat(BGM_VOLUME_KEY);
        player.setBgmVolume(pitch);
    }

    private void setVocalDelay(Message msg) {
        // The delay is read under VOCAL_DELAY_KEY, whose string is "VocalAdvance", and defaults to
        // 0.
        int vocalDelay = msg.getData().getInt(VOCAL_DELAY_KEY);
        player.setVocalDelay(vocalDelay);
    }

    private void startPositionUpdates() {
        // Clearing first keeps at most one loop alive, so two START_SEND_POSITION_CHANGE messages
        // do not double the rate.
        positionHandler.removeCallbacksAndMessages(null);
        positionHandler.post(new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain(null, POSITION_CHANGE);
                Bundle data = new Bundle();
                data.putInt(BGM_POSITION_KEY, player.getPosition());
                data.putInt(BGM_DURATION_KEY, player.getDuration());
                message.setData(data);
                broadcast(message);

                // The runnable reschedules itself; only stopPositionUpdates or onDestroy ends the
                // loop.
                positionHandler.postDelayed(this, POSITION_CHANGE_INTERVAL_MILLIS);
            }
        });
    }

    private void stopPositionUpdates() {
        positionHandler.removeCallbacksAndMessages(null);
    }

    private void loadFiles(Message msg) {
        // These literals equal BGM_FILENAME_KEY and VOCAL_FILENAME_KEY, so clients fill the Bundle
        // with those constants.
        String bgmFilename = msg.getData().getString("BGMFilename");
        String vocalFilename = msg.getData().getString("VocalFilename");
        // Passing this makes the service receive onStarted, onStateChanged and the error callbacks
        // from the new previewer.
        player = new RecordPreviewer(vocalFilename, bgmFilename, this);
    }
}
