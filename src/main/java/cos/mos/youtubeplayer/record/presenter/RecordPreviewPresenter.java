/*
 * Drives a screen that previews a background-music track and a vocal recording together, through a
 * bound RecordPreviewService. User actions go to the service as numbered Messenger commands, and
 * its replies come back through WeakHandler into dispatchMessage, which updates the view. start()
 * reads the file paths from the bundle and binds to the service. onServiceConnected then registers
 * the reply messenger and loads both files. Volume and delay settings are kept here so save() can
 * send them together with a unique output path, and the success reply stores a RecordedSong and
 * returns to the top-level activity. release() unbinds, destroys the ad and disposes the
 * subscription.
 */
package cos.mos.youtubeplayer.record.presenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.TopLevelActivity;
import cos.mos.youtubeplayer.record.RecordActivity;
import cos.mos.youtubeplayer.record.contract.MainContract;
import cos.mos.youtubeplayer.record.model.RecordedItem;
import cos.mos.youtubeplayer.record.model.RecordedSong;
import cos.mos.youtubeplayer.record.model.Song;
import cos.mos.youtubeplayer.record.services.RecordPreviewService;
import cos.mos.youtubeplayer.utils.AppDatabase;
import cos.mos.youtubeplayer.utils.AppUtil;
import cos.mos.youtubeplayer.utils.AnalyticsTracker;
import cos.mos.youtubeplayer.utils.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class RecordPreviewPresenter implements ServiceConnection, MainContract.MainPresenter {
  private static final String TAG = "RecordPreviewPresenter";
  private final Context context;
  private final MainContract.MainView view;
  /**
   * Source paths come from the start() bundle; discard() and rerecord() also delete these files.
   */
  private String bgmPath;
  private String vocalPath;
  /**
   * Set by save() and read back by saveRecordedSong() when the service replies, so they hold the
   * latest save request.
   */
  private String outputName;
  private String generatedPath;
  private Song localSong;
  private NativeAd nativeAd;
  private boolean isPlaying = false;
  /**
   * Track length in milliseconds, from the service; null until the first progress reply.
   */
  private Integer duration = null;
  /**
   * Null until onServiceConnected; sendToService drops commands while it is null.
   */
  private Messenger playbackService;
  /**
   * Passed as replyTo so the service can post replies; the WeakHandler is created with the
   * presenter and uses the looper of that thread.
   */
  private Messenger replyMessenger = new Messenger(new WeakHandler(this));
  // audio parameters
  private int vocalDelay = 0;
  private int lastSeekPosition = 0;
  /**
   * Percent values from the sliders, divided by 100 before sending, so 75 becomes 0.75f.
   */
  private int bgmVolume = 100;
  private int vocalVolume = 100;
  private List<RecordedItem> recordedSongs = null;
  private Disposable recordedItemsSubscription;

  RecordPreviewPresenter(Context context, MainContract.MainView view) {
    this.context = context;
    this.view = view;

    // Keeps the latest list of recorded items from the database, delivered on the main thread; on
    // error only a toast is shown.
    recordedItemsSubscription = RecordedItem.observeAll()
      .subscribeOn(io.reactivex.schedulers.Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new io.reactivex.functions.Consumer<List<RecordedItem>>() {
        @Override
        public void accept(List<RecordedItem> items) throws Exception {
          for(RecordedItem i : items) {
            Log.d(TAG, String.valueOf(i.timestamp));
          }
          Log.d(TAG, "List finished");
          recordedSongs = items;
        }
      }, new io.reactivex.functions.Consumer<Throwable>() {
        @Override
        public void accept(Throwable err) throws Exception {
          Logger.log(TAG, "get recorded items list failed", err);
          Toast.makeText(context, "Failed to retrive recorded items, Prev/Next is disabled.", Toast.LENGTH_SHORT).show();
        }
      });
  }

  @Override
  public void start(Bundle savedInstanceState, boolean hasState) {
    // The bundle must hold these three keys.
    bgmPath = savedInstanceState.getString("BGMPath");
    vocalPath = savedInstanceState.getString("VocalPath");
    localSong = savedInstanceState.getParcelable("LocalSong");

    // bind to the preview service
    Intent intent = new Intent(context, RecordPreviewService.class);
    // Binding is asynchronous; commands sent before onServiceConnected are dropped by
    // sendToService.
    context.bindService(intent, this, Context.BIND_AUTO_CREATE);

    // Only a fresh start can show the tutorial, so a restored screen does not show it again.
    if (!hasState) {
      showPreviewHint();
    }

    nativeAd = new NativeAd(context, "YOUR_PLACEMENT_ID");
    nativeAd.setAdListener(new NativeAdListener() {
      @Override
      public void onMediaDownloaded(Ad ad) {
      }

      @Override
      public void onError(Ad ad, AdError adError) {
        Logger.log(TAG, "Load ad failed: " + adError.getErrorMessage());
      }

      @Override
      public void onAdLoaded(Ad ad) {
        Logger.log(TAG, "Ad is Loaded");
        // The ad is shown only after it loads; load errors are only logged.
        view.showMainAd(nativeAd);
      }

      @Override
      public void onAdClicked(Ad ad) {
      }

      @Override
      public void onLoggingImpression(Ad ad) {
      }
    });

    nativeAd.loadAd();
  }

  private void showPreviewHint() {
    SharedPreferences preferences = context.getSharedPreferences("record", Context.MODE_PRIVATE);
    // The tutorial shows while this flag is false, which includes when it was never written.
    boolean showHint = preferences.getBoolean("record_perview_dont_show_again", false);
    if (!showHint) {
      view.showTutorial();
    }
  }

  /**
   * Forwards a command only while bound; send failures are logged and swallowed, so callers get no
   * sign that a command was lost.
   */
  void sendToService(Message msg) {
    if (playbackService == null) {
      return;
    }
    try {
      playbackService.send(msg);
    } catch (RemoteException e) {
      Logger.log(TAG, "Error occured while sending message", e);
    }
  }

  @Override
  public void release() {
    // Sent with the reply messenger before unbinding, while the connection is still live.
    Message msg = Message.obtain(null, 18);
    msg.replyTo = replyMessenger;
    sendToService(msg);
    context.unbindService(this);
    nativeAd.destroy();
    if (recordedItemsSubscription != null) {
      recordedItemsSubscription.dispose();
    }
  }

  @Override
  public Uri getAlbumArtUri() {
    return localSong.getAlbumArtUri();
  }

  @Override
  public String getSongTitle() {
    return localSong.title;
  }

  @Override
  public int getDurationSeconds() {
    // Reports 100 seconds before any duration arrives, otherwise truncates, e.g. 125900 ms gives
    // 125.
    return duration == null ? 100 : duration / 1000;
  }

  @Override
  public void seekTo(int index) {
    // the service expects the seek position in milliseconds
    Message msg = Message.obtain(null, 14);
    Bundle bundle = new Bundle();
    // For example, index 30 is sent as 30000.
    bundle.putInt("SeekPosition", index * 1000);
    msg.setData(bundle);
    sendToService(msg);
  }

  @Override
  public boolean isPlaying() {
    return isPlaying;
  }

  @Override
  public void togglePlayPause() {
    AnalyticsTracker.logGroupItem("KARAOKE_ALL_SONGS", "Preview Play/Pause");
    // Only the service changes the state; isPlaying is updated when its play-state reply arrives.
    Message msg = Message.obtain(null, 17);
    sendToService(msg);
  }

  @Override
  public void setVocalVolume(int position) {
    AnalyticsTracker.logGroupItem("KARAOKE_ALL_SONGS", "Vocal Volume");
    vocalVolume = position;
    sendParam(12, "VocalVolume", (float) (position / 100.0));
  }

  @Override
  public void setBgmVolume(int count) {
    AnalyticsTracker.logGroupItem("KARAOKE_ALL_SONGS", "BGM Volume");
    this.bgmVolume = count;
    sendParam(11, "BGMVolume", (float) (count / 100.0));
  }

  @Override
  public void setVocalDelay(int size) {
    AnalyticsTracker.logGroupItem("KARAOKE_ALL_SONGS", "Vocal Delay");
    vocalDelay = size;
    // Steps of 100 ms centred on 50: size 60 sends 1000 and size 40 sends -1000.
    sendParam(10, "VocalAdvance", size * 100 - 5000);
  }

  @Override
  public void requestSave() {
    view.showSaveDialog();
  }

  @Override
  public void save(String title) {
    // A blank title cancels the save without any message.
    if (TextUtils.isEmpty(title)) {
      return;
    }

    if (!AppUtil.isExternalStorageMounted()) {
      Toast.makeText(context, R.string.external_not_available_hint, Toast.LENGTH_SHORT).show();
      return;
    }

    AnalyticsTracker.logGroupItem("KARAOKE_ALL_SONGS", "Save");

    Bundle bundle = new Bundle();
    // Characters not allowed in file names become underscores, e.g. a/b:c becomes a_b_c, before a
    // unique name is chosen.
    outputName = uniqueFileName(title.replaceAll("[\\\\/:*?\"<>|]", "_"));
    bundle.putString("BGMFilename", bgmPath);
    bundle.putString("VocalFilename", vocalPath);
    generatedPath = getGeneratedPath(outputName);
    bundle.putString("GeneratedFilename", generatedPath);

    // The mix uses the current slider values, with the same conversions as the live setters.
    bundle.putFloat("BGMVolume", (float) (bgmVolume / 100.0));
    bundle.putFloat("VocalVolume", (float) (vocalVolume / 100.0));
    bundle.putInt("VocalAdvance", vocalDelay * 100 - 5000);

    Message msg = Message.obtain(null, 19);
    msg.setData(bundle);
    sendToService(msg);
    // The dialog is closed by either the success reply or the error reply from the service.
    view.showProgressDialog();
  }

  /**
   * Appends (1), (2) and so on until no .aac file with that name exists in the Free Music folder,
   * e.g. with Song.aac and Song(1).aac present it returns Song(2); suffixes never stack because
   * each candidate is built from the original title.
   */
  private String uniqueFileName(String title) {
    File path = Environment.getExternalStorageDirectory();
    File dir = new File(path, "Free Music");
    String basename = title;
    int n = 1;
    while (new File(dir, basename + ".aac").exists()) {
      basename = title + String.format("(%d)", n);
      n++;
    }
    return basename;
  }

  private String getGeneratedPath(String title) {
    File path = Environment.getExternalStorageDirectory();
    File dir = new File(path, "Free Music");
    // Creates the folder if it is missing so the generated file has somewhere to go.
    dir.mkdirs();
    return new File(dir, title + ".aac").getAbsolutePath();
  }


  @Override
  public void discard() {
    AnalyticsTracker.logGroupItem("KARAOKE_ALL_SONGS", "Discard");
    // The service is told first, then the temporary recordings are removed and the screen closes.
    Message msg = Message.obtain(null, 16);
    sendToService(msg);
    deleteTempFiles();
    view.finish();
  }

  @Override
  public void rerecord() {
    AnalyticsTracker.logGroupItem("KARAOKE_ALL_SONGS", "Rerecord");
    Message msg = Message.obtain(null, 16);
    sendToService(msg);
    deleteTempFiles();

    // start recording the song again
    Intent intent = new Intent(context, RecordActivity.class);
    // Passes the same song so recording starts again for it.
    intent.putExtra("music", localSong);
    context.startActivity(intent);
    view.finish();
  }

  private void deleteTempFiles() {
    // Both deletes are attempted; a failure is only logged and does not stop the screen from
    // closing.
    boolean isBgmDelete = new File(bgmPath).delete();
    boolean isVocalDelete = new File(vocalPath).delete();
    if (!isBgmDelete) {
      Logger.warn(TAG, "temp bgm file not deleted " + bgmPath);
    }
    if (!isVocalDelete) {
      Logger.warn(TAG, "tmp vocal file not deleted " + vocalPath);
    }
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    playbackService = new Messenger(service);

    // Registers replyMessenger with the service so replies reach dispatchMessage; it goes out
    // before the load command.
    Message msg = Message.obtain(null, 1);
    msg.replyTo = replyMessenger;
    sendToService(msg);

    // load the recorded audio into the service
    initPlayback();
  }

  private void initPlayback() {
    // Local settings return to their defaults on every connection, including a reconnect.
    resetState();

    Message msg = Message.obtain(null, 2);
    // getData() creates the bundle when the message has none, so keys can be put directly.
    msg.getData().putString("BGMFilename", bgmPath);
    msg.getData().putString("VocalFilename", vocalPath);
    sendToService(msg);
  }

  private void resetState() {
    // a vocal delay of 50 means no advance (50 * 100 - 5000 ms)
    vocalDelay = 50;
    vocalVolume = 100;
    bgmVolume = 100;
    lastSeekPosition = 0;
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
  }

  /**
   * Runs on the handler's thread; codes not listed here are ignored.
   */
  private void dispatchMessage(Message msg) {
    switch (msg.what) {
      case 1007:
        saveRecordedSong();
        break;

      case 1004:
        updateProgress(msg);
        break;

      case 1005:
        // An arg1 of 1 means playing; any other value means paused.
        isPlaying = msg.arg1 == 1;
        view.updatePlayState();
        break;

      case 1006:
        view.showGenerateProgress(msg.arg1);
        break;

      case 1008:
        // obj must be a String or null, otherwise the cast throws.
        showGenerateError((String) msg.obj);
        break;

      case 1001:
        Toast.makeText(context,
          "Error occurred while loading bgm: " + msg.getData().getString("Reason"),
          Toast.LENGTH_SHORT).show();
        break;

      case 1002:
        Toast.makeText(context,
          "Error occurred while loading vocal: " + msg.getData().getString("Reason"),
          Toast.LENGTH_SHORT).show();
        break;

      case 1003:
        // After this reply the presenter asks for position updates with command 3.
        startPositionUpdates();
        break;
    }
  }

  private void startPositionUpdates() {
    sendToService(Message.obtain(null, 3));
  }

  private void showGenerateError(String mes) {
    view.dismissProgressDialog();
    Toast.makeText(context, "Error occurred while generating file", Toast.LENGTH_SHORT).show();
    Logger.warn("RecordPreviewFragment", "error occurred while generating file: " + mes);
  }

  private void saveRecordedSong() {
    // Runs on the success reply to save(), using the name and path stored there.
    view.dismissProgressDialog();

    RecordedSong recordedSong = new RecordedSong();
    recordedSong.name = outputName;
    recordedSong.path = generatedPath;
    recordedSong.albumId = localSong.albumId;
    // The database insert runs on an io thread; the toast and navigation follow on the main thread
    // only if it succeeds.
    io.reactivex.Completable.create(new CompletableOnSubscribe() {
      @Override
      public void subscribe(io.reactivex.CompletableEmitter emitter) throws Exception {
        AppDatabase.getInstance().getRecordedSongDao().insert(recordedSong);
        emitter.onComplete();
      }
    })
      .subscribeOn(io.reactivex.schedulers.Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new io.reactivex.functions.Action() {
        @Override
        public void run() throws Exception {
          Toast.makeText(context, "File Generated Successfully", Toast.LENGTH_SHORT).show();
          openRecordTab();
        }
      }, new io.reactivex.functions.Consumer<Throwable>() {
        @Override
        public void accept(Throwable err) throws Exception {
          Toast.makeText(context, "Failed to insert item into database.", Toast.LENGTH_SHORT).show();
          Logger.error(TAG, "Insert RecordedSong failed.", err);
        }
      });
  }

  private void openRecordTab() {
    Intent intent = new Intent(context, TopLevelActivity.class);
    intent.putExtra("JumpToRecord", true);
    // Reorder-to-front brings an existing TopLevelActivity forward instead of stacking a new one.
    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    context.startActivity(intent);
    view.finish();
  }

  private void updateProgress(Message msg) {
    int newPos = msg.getData().getInt("BGMPosition");
    int newDuration = msg.getData().getInt("BGMDuration");
    // The view hears about the length only on the first reply or when it changes, not on every
    // tick.
    if (duration == null || !duration.equals(newDuration)) {
      duration = newDuration;
      view.updateDuration();
    }
    // For example, a BGMPosition of 65400 gives second 65 and the text 01:05.
    int newSecond = newPos / 1000;
    view.showProgress(formatTime(newPos), formatTime(duration), newSecond);
  }

  /**
   * Milliseconds to mm:ss by truncation: 125000 gives 02:05, and minutes are not capped, so
   * 6000000 gives 100:00.
   */
  private String formatTime(int time) {
    int second = time / 1000;
    int m = second / 60;
    int s = second % 60;
    return String.format("%02d:%02d", m, s);
  }

  /**
   * Chooses the Bundle setter by runtime type; at most one check matches, and any other type
   * leaves the bundle empty, but the message is still sent.
   */
  private <T> void sendParam(int command, String key, T value) {
    Message msg = Message.obtain(null, command);
    Bundle bundle = new Bundle();
    if (value instanceof Float) {
      bundle.putFloat(key, (Float) value);
    }
    if (value instanceof Double) {
      bundle.putDouble(key, (Double) value);
    }
    if (value instanceof Integer) {
      bundle.putInt(key, (Integer) value);
    }
    if (value instanceof Long) {
      bundle.putLong(key, (Long) value);
    }
    if (value instanceof String) {
      bundle.putString(key, (String) value);
    }
    if (value instanceof Boolean) {
      bundle.putBoolean(key, (Boolean) value);
    }

    msg.setData(bundle);
    sendToService(msg);
  }

  /**
   * Holds the presenter weakly so pending replies do not keep it alive; once it is collected,
   * replies are dropped.
   */
  private static class WeakHandler extends Handler {
    private final WeakReference<RecordPreviewPresenter> presenterRef;

    WeakHandler(RecordPreviewPresenter presenter) {
      presenterRef = new WeakReference<>(presenter);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      RecordPreviewPresenter presenter = presenterRef.get();
      if (presenter != null) {
        presenter.dispatchMessage(msg);
      }
    }
  }

}
