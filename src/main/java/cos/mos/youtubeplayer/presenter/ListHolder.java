package cos.mos.youtubeplayer.presenter;

import cos.mos.youtubeplayer.utils.ItemList.Item;

import java.util.List;

public class ListHolder {
  private static List<Item> items;

  public static void setItems(List<Item> items) {
    ListHolder.items = items;
  }
}
