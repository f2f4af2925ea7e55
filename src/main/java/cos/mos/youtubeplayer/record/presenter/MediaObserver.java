/*
 * Runs a subclass's onActivated hook on the first play() and again on media changes under the
 * external artists URI. Changes are observed between pause(), which registers the observer, and
 * stop(), which removes it. When a change arrives and shouldRefresh() returns false, the
 * first-load flag is set again, so the next play() runs onActivated.
 */
package cos.mos.youtubeplayer.record.presenter;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

 abstract class MediaObserver {
  protected final Context context;
  private ChangeObserver observer;
  private boolean firstLoad = true;

  MediaObserver(Context context) {
    this.observer = new ChangeObserver();
    this.context = context;
  }

  public void play() {
    if (firstLoad) {
      onActivated();
      firstLoad = false;
    }
  }

  public void pause() {
    context.getContentResolver().registerContentObserver(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, true, observer);
  }

  public void stop() {
    context.getContentResolver().unregisterContentObserver(observer);
  }

  protected abstract void onActivated();

  protected abstract boolean shouldRefresh();

  private class ChangeObserver extends ContentObserver {

    ChangeObserver() {
      // Change callbacks are posted to the main looper, so both hooks run on the main thread.
      super(new Handler(Looper.getMainLooper()));
    }

    @Override
    public void onChange(boolean selfChange) {
      super.onChange(selfChange);
      if (shouldRefresh()) {
        onActivated();
      } else {
        firstLoad = true;
      }
    }
  }
}
