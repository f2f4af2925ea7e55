/*
 * Feeds a RecyclerView with the presets held by a DoodleSQliteManager, one row per preset built
 * from the item_blzpopup layout. Each bind and each item count call getPresets() again rather than
 * keeping a copy, so the rows follow whatever the manager returns at that moment. The row whose
 * title matches the manager's current preset gets the translucent dark background and every other
 * row is white. Clicks and long clicks go to the PresetListener given through setPresetListener,
 * which may stay unset.
 */
package com.elremex.musicplayer.equalizer.preset;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elremex.musicplayer.R;
import com.elremex.musicplayer.db.DoodleSQliteManager;
import com.elremex.musicplayer.db.Preset;

import java.util.ArrayList;

public class PresetEqualizerAdapter extends RecyclerView.Adapter<PresetEqualizerAdapter.ViewHolder>{

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private DoodleSQliteManager mDoodleSQliteManager;
    private PresetListener mListener;

    public PresetEqualizerAdapter(Context mContext, DoodleSQliteManager mDoodleSQliteManager) {
        this.mContext = mContext;
        mLayoutInflater = LayoutInflater.from(mContext);
        this.mDoodleSQliteManager = mDoodleSQliteManager;
    }

    public void setPresetListener(PresetListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_blzpopup, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The list is fetched again on every bind, so the position is checked against it; when out
        // of range the method returns without touching the holder.
        ArrayList<Preset> presets = mDoodleSQliteManager.getPresets();
        if(presets == null || position < 0 || position >= presets.size()) {
            return;
        }

        final Preset preset = presets.get(position);
        // The current preset is found by comparing titles, so the highlight does not need the two
        // Preset objects to be the same instance.
        if(mDoodleSQliteManager.getCurrentPreset() != null && preset.getTitle().equals(mDoodleSQliteManager.getCurrentPreset().getTitle())) {
            holder.parent.setBackgroundColor(mContext.getResources().getColor(R.color.color12_black_transparent));
        } else {
            holder.parent.setBackgroundColor(Color.WHITE);
        }
        holder.presetTitle.setText(preset.getTitle());

        // Listeners are set again on every bind so a recycled row reports the preset it now shows,
        // captured here as the final preset.
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    mListener.onPresetClick(preset);
                }
            }
        });
        // Returning true consumes the long press so no click follows it; with no listener it
        // returns false and the view handles the press as usual.
        holder.parent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(mListener != null) {
                    mListener.onPresetLongClick(preset);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        ArrayList<Preset> presets = mDoodleSQliteManager.getPresets();
        // A null list counts as zero rows.
        return presets == null ? 0 : presets.size();
    }

    /**
     * Holds the row root, used for the background and the clicks, and the text view with id text
     * that shows the title.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView presetTitle;
        public View parent;

        public ViewHolder(View view) {
            super(view);
            this.parent = view;
            presetTitle = (TextView) view.findViewById(R.id.text);
        }
    }
}
