/*
 * Builds a focusable popup sized to its content. It inflates the given layout and fills that
 * layout's RecyclerView with a vertical list bound to the adapter.
 */
package com.elremex.musicplayer.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elremex.musicplayer.R;

/**
 * A drop-down popup whose content is the given layout with the adapter's list in its
 * recyclerview.
 */
public class AdapterPopupWindow extends PopupWindow {

    public AdapterPopupWindow(Context context, int layoutRes, RecyclerView.Adapter adapter) {
        super(LayoutInflater.from(context).inflate(layoutRes, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The layout must contain a RecyclerView with id recyclerview; otherwise findViewById
        // returns null and the next line throws.
        RecyclerView list = (RecyclerView) getContentView().findViewById(R.id.recyclerview);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        setOutsideTouchable(true);
        // The transparent background goes with setOutsideTouchable, so a touch outside the popup
        // dismisses it.
        setBackgroundDrawable(new ColorDrawable(0));
    }
}
