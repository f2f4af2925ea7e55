/*
 * Copies a Preset into its own TempPreset table, which DoodleSQliteManager keeps at a single row.
 */
package com.elremex.musicplayer.db;

import com.elremex.musicplayer.equalizer.sqlite.annotation.TableInfo;

@TableInfo(name = "TempPreset")
public class TempPreset extends Preset {

	public TempPreset() {
		super();
	}

	public TempPreset(Preset preset) {
		super();
		this.id = preset.id;
		this.title = preset.getTitle();
		this.f60 = preset.getF60();
		this.f230 = preset.getF230();
		this.f910 = preset.getF910();
		this.f3k = preset.getF3k();
		this.f14k = preset.getF14k();
		this.vr = preset.getVr();
		this.bass = preset.getBass();
	}

	@Override
	public long getId() {
		return -1000;
	}
}
