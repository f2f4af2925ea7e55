/*
 * Base activity that binds to FloatPlayerService and talks to it through Messengers. Play and
 * play-next requests become Messages. They are sent straight to the service's messenger, or held
 * in pendingMessages until the service connects or the overlay permission is granted. Replies
 * arrive on replyMessenger, which is registered with the service on connect and removed in
 * onDestroy. They set a three-state serviceReady flag that gates one pending Runnable. Below Jelly
 * Bean, playback skips the service and opens the video through a view intent. Queued messages are
 * kept across recreation in the saved instance state.
 */
package cos.mos.youtubeplayer;

import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import cos.mos.youtubeplayer.cache.VideoItem;
import cos.mos.youtubeplayer.utils.AppConfig;
import cos.mos.youtubeplayer.utils.AppUtil;
import cos.mos.youtubeplayer.utils.FloatPlayerService;
import cos.mos.youtubeplayer.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PlayVideoActivity extends AppCompatActivity implements ServiceConnection {
  public static final String PENDING_MESSAGE_KEY = "PendingMessage";
  /**
   * Holds at most one deferred Runnable; a later runWhenServiceReady call replaces it.
   */
  private Runnable pendingRunnable;
  /**
   * Null until onServiceConnected and again after onServiceDisconnected; every sender checks it
   * first.
   */
  private Messenger serviceMessenger;
  /**
   * Messages held back for later. sendPendingMessages sends them in insertion order and then
   * empties the list.
   */
  private ArrayList<Message> pendingMessages = new ArrayList<>();
  /**
   * Set once the overlay-permission screen returns a result; onStop clears it.
   */
  private boolean permissionRequested = false;
  /**
   * Passed as replyTo, so the service's replies reach ActivityHandler.
   */
  private Messenger replyMessenger = new Messenger(new ActivityHandler(this));
  /**
   * Null means no reply has arrived yet; true or false once the service has reported.
   */
  private Boolean serviceReady = null;

  boolean isPermissionRequested() {
    return permissionRequested;
  }

  @Override protected void onStop() {
    super.onStop();
    permissionRequested = false;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // bind to the service to get its messenger
    bindService(new Intent(this, FloatPlayerService.class), this, Service.BIND_AUTO_CREATE);
  }

  @Override protected void onDestroy() {
    super.onDestroy();

    // unbindService does not call onServiceDisconnected, so serviceMessenger still holds the
    // service's messenger for the removal message below.
    unbindService(this);
    if (serviceMessenger == null) {
      return; // never connected: nothing to unregister
    }
    Message message = Message.obtain(null, FloatPlayerService.MSG_REMOVE_REPLY_ADDR);
    // replyTo tells the service which registered reply address to drop.
    message.replyTo = replyMessenger;
    try {
      serviceMessenger.send(message);
    } catch (RemoteException e) {
      Logger.error("PlayVideoActivity", "Sending remove reply address error:", e);
    }
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Queued requests survive recreation; onRestoreInstanceState replaces the list with this saved
    // copy.
    outState.putParcelableArrayList(PENDING_MESSAGE_KEY, pendingMessages);
  }

  @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    pendingMessages = savedInstanceState.getParcelableArrayList(PENDING_MESSAGE_KEY);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // AppConfig.counter is the request code passed to startActivityForResult in
    // showPermissionDialog.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        && requestCode == AppConfig.counter) {
      // permission request dialog result
      permissionRequested = true;
      // Granted: flush the queue. Denied: drop every queued request.
      if (Settings.canDrawOverlays(this)) {
        sendPendingMessages();
      } else {
        pendingMessages.clear();
      }
    }
  }

  private void sendPendingMessages() {
    Logger.debug("SendPendingMessage", "" + pendingMessages.size());
    // While unbound the messages stay queued; onServiceConnected calls this again.
    if (serviceMessenger != null) {
      for (Message m : pendingMessages) {
        try {
          serviceMessenger.send(m);
        } catch (RemoteException e) {
          Logger.error("PlayVideoActivity",
              "Error occurred while sending message to FloatPlayerService",
              e); //ignore
        }
      }
      // Cleared even if a send threw, so a failed message is not retried.
      pendingMessages.clear();
    }
  }

  public void playVideoList(int position, List<VideoItem> videos) {
    playVideoListWithShuffle(position, videos, false);
  }

  /**
   * Play videos, handling all kinds of platform cases.
   */
  public void playVideoListWithShuffle(int position, List<VideoItem> videos, boolean shuffle) {
    // Below API 16 only the chosen video opens, without the rest of the list or shuffle.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      // not support embed video player or service at all, open with browser
      openInYoutube(videos.get(position).videoId);
      return;
    }

    Message playVideoMessage = Message.obtain(null, FloatPlayerService.MSG_SET_PLAYLIST);
    Bundle videosBundle = new Bundle();
    // Copied into an ArrayList because putParcelableArrayList requires one.
    videosBundle.putParcelableArrayList("videos", new ArrayList<>(videos));
    videosBundle.putInt("pos", position);
    videosBundle.putBoolean("shuffle", shuffle);
    playVideoMessage.setData(videosBundle);
    Message startServiceMessage = Message.obtain(null, FloatPlayerService.MSG_SHOW);
    // On API 23+ without overlay permission, both messages wait in the queue and the permission
    // dialog is shown; here the playlist is queued before show.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        && !Settings.canDrawOverlays(this) // permission not granted to show on window
        ) {
      pendingMessages.add(playVideoMessage);
      pendingMessages.add(startServiceMessage);
      showPermissionDialog();
    } else if (serviceMessenger == null) {
      // not bound yet: sent once the service connects
      pendingMessages.add(startServiceMessage);
      pendingMessages.add(playVideoMessage);
    } else {
      // Bound and permitted: show is sent first, then the playlist.
      try {
        serviceMessenger.send(startServiceMessage);
        serviceMessenger.send(playVideoMessage);
      } catch (RemoteException e) {
        Logger.error("RecommendationPresenter",
            "Error occurred while sending message to FloatPlayerService",
            e);
      }
    }
  }

  private void openInYoutube(String videoId) {
    String url = String.format("https://www.youtube.com/watch?v=%s", videoId);
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    Toast.makeText(this, R.string.low_version_play_hint, Toast.LENGTH_LONG).show();
    startActivity(intent);
    AppUtil.markRatePlayed(this);
  }

  /**
   * Follows the same three routes as playVideoListWithShuffle, with a single MSG_PLAY_NEXT message
   * carrying the video.
   */
  public void playNext(VideoItem videoItem) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      // not support embed video player or service at all, open with browser
      openInYoutube(videoItem.videoId);
      return;
    }
    Message message = Message.obtain(null, FloatPlayerService.MSG_PLAY_NEXT);
    Bundle bundle = new Bundle();
    bundle.putParcelable("video", videoItem);
    message.setData(bundle);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        && !Settings.canDrawOverlays(this)) { // permission not granted to show on window
      pendingMessages.add(message);
      showPermissionDialog();
    } else if (serviceMessenger == null) {
      pendingMessages.add(message); // sent once the service connects
    } else {
      try {
        serviceMessenger.send(message);
      } catch (RemoteException e) {
        Log.d("PlayVideoActivity", "err when send service play next message", e);
      }
    }
  }

  /**
   * Cancel does nothing, so queued messages stay in pendingMessages. OK opens this package's
   * overlay settings, and the result comes back to onActivityResult.
   */
  private void showPermissionDialog() {
    AlertDialog.Builder builder =
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialog));
    builder.setTitle(R.string.need_permission_dialog_title);
    // The fromHtml overload with a mode flag exists from API 24.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      builder.setMessage(
          Html.fromHtml(getString(R.string.need_permission_dialog_content),
              Html.FROM_HTML_MODE_COMPACT));
    } else {
      //noinspection deprecation
      builder.setMessage(Html.fromHtml(getString(R.string.need_permission_dialog_content)));
    }
    builder.setNegativeButton(R.string.need_permission_dialog_cancel,
        new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
          }
        });
    builder.setPositiveButton(R.string.need_permission_dialog_ok,
        new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, AppConfig.counter);
          }
        });
    builder.setCancelable(true);
    builder.show();
  }

  /**
   * Flushes messages queued before binding, then registers replyMessenger so service replies start
   * arriving.
   */
  @Override public void onServiceConnected(ComponentName name, IBinder service) {
    serviceMessenger = new Messenger(service);
    sendPendingMessages();

    Message registerMessage = Message.obtain(null, FloatPlayerService.MSG_GIVE_REPLY_ADDR);
    registerMessage.replyTo = replyMessenger;
    try {
      serviceMessenger.send(registerMessage);//register ourselves as `watchers` to service
    } catch (RemoteException e) {
      Logger.debug("PlayVideoActivity", "Remote Service Died.", e);
    }
  }

  /**
   * Called when the service's process dies; later requests are queued until the service
   * reconnects.
   */
  @Override public void onServiceDisconnected(ComponentName name) {
    serviceMessenger = null;
  }

  /**
   * REPLY_CLOSE only clears the flag and leaves any pending Runnable untouched. REPLY_IS_PLAYING
   * also settles that Runnable, and REPLY_SHOW marks the service ready.
   */
  private void handleServiceMessage(Message message) {
    switch (message.what) {
      case FloatPlayerService.REPLY_CLOSE:
        markServiceNotReady();
        break;
      case FloatPlayerService.REPLY_IS_PLAYING:
        setServiceReady(((Boolean) message.obj));
        break;
      case FloatPlayerService.REPLY_SHOW:
        serviceReady = true;
        break;
      default:
        // do nothing
    }
  }

  /**
   * Runs the pending Runnable only when ready is false, then drops it either way. Example:
   * runWhenServiceReady(r) before any reply stores r. A later REPLY_IS_PLAYING carrying false runs
   * r; one carrying true discards it.
   */
  private void setServiceReady(Boolean ready) {
    serviceReady = ready;
    if (pendingRunnable != null) {
      if (!serviceReady) {
        pendingRunnable.run();
      }
      pendingRunnable = null;
    }
  }

  protected void markServiceNotReady() {
    serviceReady = false;
  }

  /**
   * Runs r at once if serviceReady is false, drops it if true, and defers it while serviceReady is
   * still null.
   */
  protected void runWhenServiceReady(Runnable r) {
    if (serviceReady == null) {
      pendingRunnable = r;
    } else {
      pendingRunnable = null;
      if (serviceReady == false) {
        r.run();
      }
    }
  }

  /**
   * Receives replies from FloatPlayerService.
   */
  private static class ActivityHandler extends Handler {
    /**
     * A weak reference, so a queued reply does not keep a destroyed activity alive; replies after
     * collection are ignored.
     */
    private final WeakReference<PlayVideoActivity> activityRef;

    ActivityHandler(PlayVideoActivity activity) {
      // Bound to the main looper, so handleServiceMessage runs on the UI thread.
      super(Looper.getMainLooper());
      this.activityRef = new WeakReference<>(activity);
    }

    @Override public void handleMessage(Message msg) {
      PlayVideoActivity playVideoActivity = activityRef.get();
      if (playVideoActivity != null) {
        playVideoActivity.handleServiceMessage(msg);
      }
    }
  }
}
