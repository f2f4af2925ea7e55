/*
 * Android service that owns an Equalizer, a BassBoost and a Virtualizer on the session held in
 * AUDIO_SESSION, and hands clients a binder stub for volume, band levels, effect switches and
 * strengths. Effects are built lazily by the private enable setters, which the binder and the
 * lifecycle methods share; disabling releases an effect and nulls its field. onCreate builds
 * everything, onStartCommand can apply a stored preset from DoodleSQliteManager or switch all
 * effects off, and onDestroy releases them.
 */
package com.elremex.musicplayer;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.IBinder;
import android.os.RemoteException;

import com.elremex.musicplayer.db.DoodleSQliteManager;
import com.elremex.musicplayer.db.Preset;

public class EqualizerService extends Service {

	/**
	 * Marks no preset, both for the binder's preset id and as the default of the EXTRA_PRESET_ID
	 * extra.
	 */
	public static final long INVALID = -1000L;
	public static final String EXTRA_PRESET_ID = "com.doodleapp.equalizer.service.action.EXTRA_PRESET_ID";
	public static final String EXTRA_PRESET_TITLE = "com.doodleapp.equalizer.service.action.EXTRA_PRESET_TITLE";
	public static final String EXTRA_PRESET_START = "com.doodleapp.equalizer.service.action.EXTRA_PRESET_START";
	public static final String EXTRA_PRESET_START_FROM_ACTIVITY = "com.doodleapp.equalizer.service.action.EXTRA_PRESET_START_ACTIVITY";
	public static final String EXTRA_PRESET_WIDGET_ID = "com.doodleapp.equalizer.service.action.EXTRA_PRESET_WIDGET_ID";
	private static final int PRIORITY = 0;
	private static final int AUDIO_SESSION = 0;
	
	private Equalizer equalizer;
	private Virtualizer virtualizer;
	private BassBoost bassBoost;
	private AudioManager audioManager;
	/**
	 * Band level bounds read in initialize; they keep their previous values, 0 at first, if the
	 * equalizer could not be created.
	 */
	private int minLevel;
	private int maxLevel;
	/**
	 * True once initialize has read the band range, false after onDestroy; reported by isRunning.
	 */
	private boolean active;
	
	private DoodleSQliteManager presetManager;
	private Preset currentPreset;
	
	/**
	 * Each method first creates any missing object it needs, catches all exceptions and returns a
	 * fixed fallback, so callers get fallback values instead of effect errors.
	 */
	private final IAudioManager.AudioManagerStub binder = new IAudioManager.AudioManagerStub() {
		
		@Override
		public int getMaxVolume() throws RemoteException {
			try {
				if (audioManager == null)
					ensureAudioManager();
				return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			} catch (Exception e ) { e.printStackTrace(); }
			// Fallback when the audio service is missing or the call throws.
			return 1;
		}
		
		@Override
		public int getVolume() throws RemoteException {
			try {
				if (audioManager == null)
					ensureAudioManager();
				return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			} catch (Exception e ) { e.printStackTrace(); }
			return 0;
		}
		
		@Override
		public void setVolume(int volume) throws RemoteException {
			try {
				if (audioManager == null)
					ensureAudioManager();
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			} catch (Exception e ) { e.printStackTrace(); }
		}

		@Override
		public int getMinBandLevel() throws RemoteException {
			return minLevel;
		}

		@Override
		public int getMaxBandLevel() throws RemoteException {
			return maxLevel;
		}

		@Override
		public int getNumberOfBands() throws RemoteException {
			try {
				if (equalizer == null)
					EqualizerService.this.setEqualizerEnabled(true);
				// Reading band data also switches the equalizer on as a side effect.
				if (!equalizer.getEnabled())
					equalizer.setEnabled(true);
				return equalizer.getNumberOfBands();
			} catch (Exception e) { e.printStackTrace(); }
			// Fallback band count when the equalizer cannot be built.
			return 5;
		}

		@Override
		public int getBandCenterFrequency(int freq) throws RemoteException {
			try {
				if (equalizer == null)
					EqualizerService.this.setEqualizerEnabled(true);
				if (!equalizer.getEnabled())
					equalizer.setEnabled(true);
				// The argument is passed on as a band index, cut to short.
				return equalizer.getCenterFreq((short) freq);
			} catch (Exception e) { e.printStackTrace(); }
			return 0;
		}

		@Override
		public String getEqualizerInfo() throws RemoteException {
			return "bands=" + getNumberOfBands() + " levels=" + minLevel + ".." + maxLevel;
		}

		@Override
		public int getBandLevel(int band) throws RemoteException {
			try {
				if (equalizer == null)
					EqualizerService.this.setEqualizerEnabled(true);
				if (!equalizer.getEnabled())
					equalizer.setEnabled(true);
				return equalizer.getBandLevel((short) band);
			} catch (Exception e) { e.printStackTrace(); }
			return 0;
		}

		@Override
		public void setBandLevel(int band, int level) throws RemoteException {
			try {
				if (equalizer == null)
					EqualizerService.this.setEqualizerEnabled(true);
				if (!equalizer.getEnabled())
					equalizer.setEnabled(true);
				// Both values are cut to short; level should lie within getBandLevelLow to
				// getBandLevelHigh.
				equalizer.setBandLevel((short) band, (short) level);
			} catch (Exception e) { e.printStackTrace(); }			
		}

		@Override
		public boolean isRunning() throws RemoteException {
			return active;
		}

		@Override
		public boolean isBassBoostEnabled() throws RemoteException {
			try {
				if (bassBoost == null)
					EqualizerService.this.setBassBoostEnabled(true);
				return bassBoost.getEnabled();
			} catch (Exception e) { e.printStackTrace(); }
			return false;
		}

		@Override
		public void setBassBoostEnabled(boolean enabled) throws RemoteException {
			try {
				// For a null effect the outer setter builds and enables it first, so a false
				// request here disables a live object that stays allocated, unlike the outer
				// setter with false, which releases it.
				if (bassBoost == null)
					EqualizerService.this.setBassBoostEnabled(true);
				bassBoost.setEnabled(enabled);
			} catch (Exception e) { e.printStackTrace(); }	
		}

		@Override
		public int getBassBoostStrength() throws RemoteException {
			try {
				if (bassBoost == null)
					EqualizerService.this.setBassBoostEnabled(true);
				if (!bassBoost.getEnabled())
					bassBoost.setEnabled(true);
				return bassBoost.getRoundedStrength();
			} catch (Exception e) { e.printStackTrace(); }
			return 0;
		}

		@Override
		public void setBassBoostStrength(int strength) throws RemoteException {
			try {
				if (bassBoost == null)
					EqualizerService.this.setBassBoostEnabled(true);
				if (!bassBoost.getEnabled())
					bassBoost.setEnabled(true);
				bassBoost.setStrength((short) strength);
			} catch (Exception e) { e.printStackTrace(); }
		}

		@Override
		public boolean isVirtualizerEnabled() throws RemoteException {
			try {
				if (virtualizer == null)
					EqualizerService.this.setVirtualizerEnabled(true);
				return virtualizer.getEnabled();
			} catch (Exception e) { e.printStackTrace(); }
			return false;
		}

		@Override
		public void setVirtualizerEnabled(boolean enabled) throws RemoteException {
			try {
				if (virtualizer == null)
					EqualizerService.this.setVirtualizerEnabled(true);
				virtualizer.setEnabled(enabled);
			} catch (Exception e) { e.printStackTrace(); }
		}

		@Override
		public int getVirtualizerStrength() throws RemoteException {
			try {
				if (virtualizer == null)
					EqualizerService.this.setVirtualizerEnabled(true);
				if (!virtualizer.getEnabled())
					virtualizer.setEnabled(true);
				return virtualizer.getRoundedStrength();
			} catch (Exception e) { e.printStackTrace(); }
			return 0;
		}

		@Override
		public void setVirtualizerStrength(int strength) throws RemoteException {
			try {
				if (virtualizer == null)
					EqualizerService.this.setVirtualizerEnabled(true);
				if (!virtualizer.getEnabled())
					virtualizer.setEnabled(true);
				virtualizer.setStrength((short) strength);
			} catch (Exception e) { e.printStackTrace(); }
		}

		@Override
		public boolean isEqualizerEnabled() throws RemoteException {
			try {
				if (equalizer == null)
					EqualizerService.this.setEqualizerEnabled(true);
				return equalizer.getEnabled();
			} catch (Exception e) { e.printStackTrace(); }
			return false;
		}

		@Override
		public void setEqualizerEnabled(boolean enabled) throws RemoteException {
			try {
				if (equalizer == null)
					EqualizerService.this.setEqualizerEnabled(true);
				equalizer.setEnabled(enabled);
			} catch (Exception e) { e.printStackTrace(); }
		}

		@Override
		public boolean isMusicActive() throws RemoteException {
			try {
				if (audioManager == null)
					ensureAudioManager();
				return audioManager.isMusicActive();
			} catch (Exception e) { e.printStackTrace(); }
			return false;
		}

		@Override
		public void setPresetId(long id) throws RemoteException {
			// INVALID only clears the selection and leaves the stored presets alone.
			if (INVALID == id) {
				currentPreset = null;
				return;
			}
			
			// Presets are reloaded from the database on every call.
			presetManager = DoodleSQliteManager.getInstance();
			presetManager.loadPresets();
			
			// There is no break, so the last matching preset wins; if none match, the previous
			// selection is kept, unlike onStartCommand, which clears it first.
			for (Preset preset : presetManager.getPresets())
				if (preset.getId() == id)
					currentPreset = preset;
		}

		@Override
		public long getPresetId() throws RemoteException {
			if (currentPreset == null)
				return INVALID;
			return currentPreset.getId();
		}

		
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initialize();
	}
	
	/**
	 * Runs on create and again on each non-activity start; existing effects are reused and
	 * re-enabled. If the equalizer could not be built, the range read throws and active and
	 * presetManager are left as they were.
	 */
	private void initialize() {
		ensureAudioManager();

		setEqualizerEnabled(true);
		setBassBoostEnabled(true);
		setVirtualizerEnabled(true);

		try {
			maxLevel = equalizer.getBandLevelRange()[1];
			minLevel = equalizer.getBandLevelRange()[0];
			active = true;
			presetManager = DoodleSQliteManager.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// The extra defaults to true, so an intent lacking it returns at once; only an
			// explicit false goes on. A null intent throws here and reaches the final return.
			if (intent.getBooleanExtra(EXTRA_PRESET_START_FROM_ACTIVITY, true))
				return super.onStartCommand(intent, flags, startId);
			
			initialize();
				
			// With the start flag set, the preset whose id matches is applied; otherwise all three
			// effects are disabled and released.
			if (intent.getBooleanExtra(EXTRA_PRESET_START, false)) {
				long id = intent.getLongExtra(EXTRA_PRESET_ID, INVALID);	
				presetManager.loadPresets();
				// Cleared first so an unknown id leaves no preset selected.
				currentPreset = null;
				for (Preset preset: presetManager.getPresets())
					if (preset.getId() == id) {	
						setEqualizerEnabled(true);
						setBassBoostEnabled(true);
						setVirtualizerEnabled(true);
						// Bands 0 to 4 are filled from the five preset fields in order; if any
						// call throws, the rest of this preset, strengths and selection included,
						// is skipped.
						equalizer.setBandLevel((short) (0), (short) preset.getF60());
						equalizer.setBandLevel((short) (1), (short) preset.getF230());
						equalizer.setBandLevel((short) (2), (short) preset.getF910());
						equalizer.setBandLevel((short) (3), (short) preset.getF3k());
						equalizer.setBandLevel((short) (4), (short) preset.getF14k());
			
						virtualizer.setStrength((short) preset.getVr());
						bassBoost.setStrength((short) preset.getBass());
						currentPreset = preset;
					}
			} else {
				setEqualizerEnabled(false);
				setBassBoostEnabled(false);
				setVirtualizerEnabled(false);
			}
		} catch (Exception e) {e.printStackTrace();}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// Each disable releases its effect, so a later start has to construct new instances.
		setEqualizerEnabled(false);
		setBassBoostEnabled(false);
		setVirtualizerEnabled(false);
		active = false;
	}
	
	private void ensureAudioManager() {
		try {
			// Looked up once; a failure leaves the field null, and binder calls then land in their
			// fallbacks.
			if (audioManager == null)
				audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		} catch (Exception e) {}
	}
	
	/**
	 * Enabling reuses an existing instance; disabling releases it and clears the field, so the
	 * next enable constructs a new one. The other two setters follow the same pattern.
	 */
	private void setEqualizerEnabled(boolean enabled) {
		try {
			if (enabled) {
				if (equalizer == null)
					equalizer = new Equalizer(PRIORITY, AUDIO_SESSION);
				equalizer.setEnabled(true);
			} else if (equalizer != null) {
				equalizer.setEnabled(false);
				equalizer.release();
				equalizer = null;
			}
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	private void setVirtualizerEnabled(boolean enabled) {
		try {
			if (enabled) {
				if (virtualizer == null)
					virtualizer = new Virtualizer(PRIORITY, AUDIO_SESSION);
				virtualizer.setEnabled(true);
			} else if (virtualizer != null) {
				virtualizer.setEnabled(false);
				virtualizer.release();
				virtualizer = null;
			}
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	private void setBassBoostEnabled(boolean enabled) {
		try {
			if (enabled) {
				if (bassBoost == null)
					bassBoost = new BassBoost(PRIORITY, AUDIO_SESSION);
				bassBoost.setEnabled(true); 
			} else if (bassBoost != null) {
				bassBoost.setEnabled(false);
				bassBoost.release();
				bassBoost = null;
			}
		} catch (Exception e) { e.printStackTrace(); }	
	}

}
