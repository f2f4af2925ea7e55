package com.elremex.musicplayer.util;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.view.Menu;
import android.view.View;

/**
 * Shows an inflated PopupMenu's menu at the anchor, with the items' icons. Item clicks still go to
 * the PopupMenu's listener, which owns the menu.
 */
public class PopupMenuHelper {

    public static void createPopupMenu(Menu menu, Context context, View anchor) {
        MenuPopupHelper helper = new MenuPopupHelper(context, (MenuBuilder) menu, anchor);
        helper.setForceShowIcon(true);
        helper.show();
    }
}
