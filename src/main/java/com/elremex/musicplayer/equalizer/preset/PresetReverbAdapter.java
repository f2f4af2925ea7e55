/*
 * Lists the fixed reverb presets in a RecyclerView, one row per entry of ReverbPreset.PRESETS,
 * titled from the reverb_name string array at the same index. The row whose index equals the
 * current reverb in EqualizerSettings is drawn with the translucent dark background and the rest
 * white. A tap hands the row index to the ReverbListener, if one is set.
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
import com.elremex.musicplayer.util.ReverbPreset;
import com.elremex.musicplayer.util.EqualizerSettings;

public class PresetReverbAdapter extends RecyclerView.Adapter<PresetReverbAdapter.ViewHolder>{

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ReverbListener mListener;
    private String[] reverb_names;

    public PresetReverbAdapter(Context mContext) {
        this.mContext = mContext;
        mLayoutInflater = LayoutInflater.from(mContext);
        // Read once here and indexed by the same position as PRESETS, so this array needs at least
        // as many entries as PRESETS.
        reverb_names = mContext.getResources().getStringArray(R.array.reverb_name);
    }

    public void setReverbListener(ReverbListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_blzpopup, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if(position < 0 || position >= ReverbPreset.PRESETS.length) {
            return;
        }

        // The reverb setting is a plain index into PRESETS; a stored value of 2 highlights the
        // third row.
        if(EqualizerSettings.getInstance().getReverb() == position) {
            holder.parent.setBackgroundColor(mContext.getResources().getColor(R.color.color12_black_transparent));
        } else {
            holder.parent.setBackgroundColor(Color.WHITE);
        }
        holder.presetTitle.setText(reverb_names[position]);

        // The final position is captured so the callback reports the index this row was bound for.
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    mListener.onReverbClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count comes from PRESETS, not from the names array.
        return ReverbPreset.PRESETS.length;
    }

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
