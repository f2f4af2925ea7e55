package com.elremex.musicplayer.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base of the list rows: a holder binds itself to a position and handles its own clicks.
 */
public abstract class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(int position);

    @Override
    public abstract void onClick(View v);
}
