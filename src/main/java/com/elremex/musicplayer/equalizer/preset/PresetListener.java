/*
 * Callbacks for tapping, long-pressing or adding an equalizer preset.
 */
package com.elremex.musicplayer.equalizer.preset;

import com.elremex.musicplayer.db.Preset;

public interface PresetListener {

    public void onPresetClick(Preset preset);
    public void onPresetLongClick(Preset preset);
    public void onPresetNew();
}
