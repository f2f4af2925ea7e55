/*
 * Shows a music lock screen over the keyguard and binds to the music service so that MusicUtils
 * calls report the current track. When the service connects, and on each metachanged broadcast,
 * updateTrackInfo refreshes the play icon, title and artist, and it requests album art at screen
 * size. Each delivered bitmap is used in two ways: BlurTask blurs it off the UI thread and fades
 * it into the background, and applyPaletteColors picks text and icon colours from it. The receiver
 * is active from onStart to onStop, and the service binding lasts from onCreate to onDestroy. A
 * handler message finishes the activity.
 */
package com.elremex.musicplayer.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.MusicUtils;
import com.elremex.musicplayer.listener.PlayerListener;
import com.elremex.musicplayer.util.AsyncRunner;
import com.elremex.musicplayer.util.BlurUtil;
import com.elremex.musicplayer.util.DeviceUtils;
import com.elremex.musicplayer.widgets.CustomTimeView;
import com.elremex.musicplayer.widgets.LockScreenUnderView;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

public class LockScreenActivity extends AppCompatActivity implements ServiceConnection, View.OnClickListener,
		PlayerListener{

	private static final String TAG = LockScreenActivity.class.getSimpleName();

	private ImageView albumArtView;
	private TextView titleView;
	private TextView artistView;
	private MaterialIconView playPauseButton;
	private MaterialIconView prevButton;
	private MaterialIconView nextButton;
	private CustomTimeView timeView;

	private MusicUtils.ServiceToken serviceToken;
	private ActionReceiver actionReceiver;

	private int screenWidth;
	private int screenHeight;

	/**
	 * Both colours start as white and go back to white whenever no bitmap is available, so text
	 * stays visible before any art arrives.
	 */
	private int dominantColor = Color.WHITE;
	private int accentColor = Color.WHITE;

	private TextView slideTextView;
	public static final int MSG_LAUNCH_HOME = 1000; 
	/**
	 * Finishes the activity when a MSG_LAUNCH_HOME message arrives and ignores every other
	 * message. underView receives this handler in onCreate.
	 */
	Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_LAUNCH_HOME) {
				finish();
			}
		}
	};
	private LockScreenUnderView underView;
	private View moveView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_screen);
		// These flags let the window show above the keyguard and dismiss it, so the activity
		// appears over the lock screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		underView = findViewById(R.id.under_view);
		moveView = findViewById(R.id.move_view);
		underView.setMoveView(moveView);
		underView.setMainHandler(mainHandler);

		// The measured pixel size is shared: underView gets it here, and updateTrackInfo later
		// uses it as the requested size of the album art.
		underView.setScreenSize(screenWidth, screenHeight);

		albumArtView = findViewById(R.id.albumartblur);
		titleView = findViewById(R.id.song_title);
		artistView = findViewById(R.id.song_artist);
		playPauseButton = findViewById(R.id.play_pause);
		prevButton = findViewById(R.id.prev);
		nextButton = findViewById(R.id.next);
		slideTextView = findViewById(R.id.slide_text);

		playPauseButton.setOnClickListener(this);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		timeView = findViewById(R.id.system_time);

		actionReceiver = new ActionReceiver(this);
		// Binding starts here and ends in onDestroy. Track info is first filled in when
		// onServiceConnected fires, not during onCreate.
		serviceToken = MusicUtils.bindToService(this, this);

	}

	// Back and menu keys are swallowed so they cannot leave the lock screen.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				return true;
			case KeyEvent.KEYCODE_MENU:
				return true;
			default:
				break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter f = new IntentFilter();
		f.addAction("com.elremex.musicplayer.playstatechanged");
		f.addAction("com.elremex.musicplayer.metachanged");
		f.addAction("com.elremex.musicplayer.refresh");
		f.addAction("com.elremex.musicplayer.playlistchanged");
		f.addAction("com.elremex.musicplayer.trackerror");
		// Registration happens on each onStart and is paired with the unregister in onStop, so
		// broadcasts that arrive while the activity is stopped are not handled.
		registerReceiver(actionReceiver, f);
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause: ");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop: ");
		// Any exception from unregistering, for example when the receiver was never registered, is
		// swallowed so that onStop always completes.
		try {
			unregisterReceiver(actionReceiver);
		} catch (Throwable e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy: ");
		// Setting the token to null after unbinding prevents a second unbind attempt.
		if (serviceToken != null) {
			MusicUtils.unbindFromService(serviceToken);
			serviceToken = null;
		}
	}

	private void applyTextColors() {
		playPauseButton.setColor(dominantColor);
		prevButton.setColor(dominantColor);
		nextButton.setColor(dominantColor);

		titleView.setTextColor(dominantColor);
		artistView.setTextColor(dominantColor);
		timeView.setTextColor(dominantColor);
	}

	private void applySlideTextColor() {
		slideTextView.setTextColor(accentColor);
	}

	// Controls take their colour from the middle of the art, the slide hint from its bottom strip.
	private void applyPaletteColors(Bitmap bitmap) {
		if (bitmap != null) {
			// For a 900x900 bitmap the arguments here are 300, 300, 600 and 450, and in the second
			// pass below they are 300, 720, 600 and 900. When palette.getDominantSwatch() returns null, each
			// callback keeps the previous colour but still re-applies it.
			new android.support.v7.graphics.Palette.Builder(bitmap)
					.setRegion(bitmap.getWidth() / 3, bitmap.getHeight() / 3, bitmap.getWidth() * 2 / 3, bitmap.getHeight() / 2)
					.generate(new android.support.v7.graphics.Palette.PaletteAsyncListener() {
						@Override
						public void onGenerated(android.support.v7.graphics.Palette palette) {
							android.support.v7.graphics.Palette.Swatch swatch = palette.getDominantSwatch();
							if (swatch != null) {
								dominantColor = swatch.getTitleTextColor();
							}
							applyTextColors();
						}
					});
			new android.support.v7.graphics.Palette.Builder(bitmap)
					.setRegion(bitmap.getWidth() / 3, bitmap.getHeight() * 4 / 5, bitmap.getWidth() * 2 / 3, bitmap.getHeight())
					.generate(new android.support.v7.graphics.Palette.PaletteAsyncListener() {
						@Override
						public void onGenerated(android.support.v7.graphics.Palette palette) {
							android.support.v7.graphics.Palette.Swatch swatch = palette.getDominantSwatch();
							if (swatch != null) {
								accentColor = swatch.getTitleTextColor();
							}
							applySlideTextColor();
						}
					});
		} else {
			// With no bitmap, no callback will run, so both colours reset to white and are applied
			// at once.
			dominantColor = Color.WHITE;
			accentColor = Color.WHITE;
			applyTextColors();
			applySlideTextColor();
		}
	}

	private void updateTrackInfo() {

		// The icon shows the action the button would take: pause while playing, play otherwise.
		if (MusicUtils.isPlaying()) {
			playPauseButton.setIcon(MaterialDrawableBuilder.IconValue.PAUSE_STATUSBAR);
		} else {
			playPauseButton.setIcon(MaterialDrawableBuilder.IconValue.PLAY_STATUSBAR);
		}
		titleView.setText(MusicUtils.getTrackName());
		artistView.setText(MusicUtils.getArtistName());

		// The art URI is built from the current album id and requested at the measured screen
		// size. The callback below handles both the loaded and the failed outcome.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(DeviceUtils.getAlbumArtUri(MusicUtils.getCurrentAlbumId()).toString(),
				new NonViewAware(
						new ImageSize(screenWidth, screenHeight), ViewScaleType.CROP),
				new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
						.cacheInMemory(DeviceUtils.isIceCreamSandwichOrLater())
						.build(),
				new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {

						Log.d(TAG, "onLoadingComplete: " + s);
						// The blur is queued through AsyncRunner while the colour pass starts
						// right away, so the colours can change before the blurred background
						// appears.
						AsyncRunner.execute(new BlurTask(), bitmap);

						applyPaletteColors(bitmap);
					}

					@Override
					public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
						// On failure, the bundled navigation_default drawable, addressed by its
						// resource id, goes through the same blur and colour steps. This way a
						// track without art still refreshes the background and the colours.
						Bitmap image = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.navigation_default);
						AsyncRunner.execute(new BlurTask(), image);
						applyPaletteColors(image);
					}

				} );
	}

	/**
	 * Refreshes the whole track display. It is called when the service
	 * connects and on every metachanged broadcast.
	 */
	@Override
	public void onMetaChanged() {
		Log.e(TAG, "onMetaChanged: ");
		updateTrackInfo();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.play_pause:
				MusicUtils.togglePlayPause();
				break;
			case R.id.prev:
				MusicUtils.previous();
				break;
			case R.id.next:
				MusicUtils.next();
				break;
			default:
				break;
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// MusicUtils is told about the connection before onMetaChanged reads the track name, artist
		// and album id through it.
		MusicUtils.handleServiceConnected();
		onMetaChanged();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		MusicUtils.handleServiceDisconnected();
	}

	private class ActionReceiver extends BroadcastReceiver {

		LockScreenActivity activity;

		public ActionReceiver(LockScreenActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (activity != null) {
				// metachanged refreshes the display, and playstatechanged is ignored. refresh and
				// playlistchanged go to onReload and onPlaylistChanged, which are empty here, and
				// trackerror shows a short toast.
				if (action.equals("com.elremex.musicplayer.metachanged")) {
					activity.onMetaChanged();
				} else if (action.equals("com.elremex.musicplayer.playstatechanged")) {
					// Play state changes need no handling here.
				} else if (action.equals("com.elremex.musicplayer.refresh")) {
					activity.onReload();
				} else if (action.equals("com.elremex.musicplayer.playlistchanged")) {

					activity.onPlaylistChanged();
				} else if (action.equals("com.elremex.musicplayer.trackerror")) {
					String errorMsg = context.getString(R.string.error_playing_track);
					Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
				}
			}

		}

	}

	@Override
	public void onReload() {

	}

	@Override
	public void onPlaylistChanged() {

	}

	@Override
	public void onShuffleModeChanged() {

	}

	@Override
	public void onQueueChanged() {

	}

	/**
	 * Blurs one bitmap in the background and, back on the UI thread, fades the result into
	 * albumArtView. A failed blur yields null and leaves the current image in place.
	 */
	private class BlurTask extends AsyncTask<Bitmap, Integer, Drawable> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Drawable result) {
			showBlurredArt(result);
		}

		@Override
		protected Drawable doInBackground(Bitmap... params) {
			return blurBitmap(params);
		}

		protected Drawable blurBitmap(Bitmap... params) {
			Drawable blur = null;

			try {
				// Only params[0] is blurred, with 6 passed as the blur argument. Any exception is
				// printed and becomes a null result.
				blur = BlurUtil.blur(params[0], LockScreenActivity.this, 6);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return blur;
		}

		protected void showBlurredArt(Drawable blurArt) {
			if (blurArt != null) {
				// When an image is already shown, the old and new drawables cross-fade over 400 ms
				// instead of switching at once. The first image is set directly.
				if (albumArtView.getDrawable() != null) {
					Drawable current = albumArtView.getDrawable();
					if (current instanceof TransitionDrawable) {
						TransitionDrawable previous = (TransitionDrawable) current;
						current = previous.getDrawable(previous.getNumberOfLayers() - 1);
					}
					TransitionDrawable td = new TransitionDrawable(new Drawable[] { current, blurArt });
					albumArtView.setImageDrawable(td);
					td.startTransition(400);
				} else {
					albumArtView.setImageDrawable(blurArt);
				}

			}

		}

	}

}
