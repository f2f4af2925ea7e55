/*
 * Keeps one process-wide static reference to the list most recently passed to setItems, replacing
 * any earlier list.
 */
package cos.mos.youtubeplayer.presenter;

import cos.mos.youtubeplayer.utils.DataLoader.PlaylistItem;

import java.util.List;

public class ListHolder {
  private static List<PlaylistItem> items;

  public static void setItems(List<PlaylistItem> items) {
    ListHolder.items = items;
  }
}
