/*
 * Callback for switching between foreground and background and for changing whether the user can
 * see something.
 */
package cos.mos.youtubeplayer.utils;

public interface LifecycleListener {
  void onToggled(boolean nowInBackground);

  void setUserVisible(boolean visible);
}
