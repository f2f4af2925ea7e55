/*
 * Fixed choices of the player: the reverb presets offered by the equalizer screen (index = row of
 * R.array.reverb_name, value = android.media.audiofx.PresetReverb preset, which MusicService
 * applies by the same index), and the theme colours offered by the colour screen, index 0 being
 * the default theme MusicPlayerApp sets up.
 */
package com.elremex.musicplayer.util;

import android.media.audiofx.PresetReverb;

public class ReverbPreset {

    public static final short[] PRESETS = {
            PresetReverb.PRESET_NONE,
            PresetReverb.PRESET_SMALLROOM,
            PresetReverb.PRESET_MEDIUMROOM,
            PresetReverb.PRESET_LARGEROOM,
            PresetReverb.PRESET_MEDIUMHALL,
            PresetReverb.PRESET_LARGEHALL,
            PresetReverb.PRESET_PLATE
    };

    public static final int[] primaryColors = {
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5, 0xFF2196F3,
            0xFF009688, 0xFF4CAF50, 0xFFFF9800, 0xFF795548, 0xFF607D8B
    };

    public static final int[] accentColors = {
            0xFFFF5252, 0xFFFF4081, 0xFFE040FB, 0xFF536DFE, 0xFF448AFF,
            0xFF64FFDA, 0xFF69F0AE, 0xFFFFAB40, 0xFFFF6E40, 0xFF40C4FF
    };
}
