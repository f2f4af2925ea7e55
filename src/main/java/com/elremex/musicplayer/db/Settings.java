/*
 * One key/value row of the equalizer database's Settings table; SQLiteHelper seeds
 * "key_preset_default" with the id of the default preset.
 */
package com.elremex.musicplayer.db;

import com.elremex.musicplayer.equalizer.sqlite.annotation.ColumnInfo;
import com.elremex.musicplayer.equalizer.sqlite.annotation.TableInfo;

@TableInfo(name = "Settings")
public class Settings {
	public static final String ID = "_id";
	public static final String KEY = "name";
	public static final String VALUE = "value";

	@ColumnInfo(name = ID, isPrimaryKey = true, type = ColumnInfo.Type.LONG)
	protected long id;

	@ColumnInfo(name = KEY, type = ColumnInfo.Type.TEXT)
	protected String key;

	@ColumnInfo(name = VALUE, type = ColumnInfo.Type.INTEGER)
	protected int value;

	public Settings() {
	}

	public Settings(String key, int value) {
		this.key = key;
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
