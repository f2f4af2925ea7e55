/*
 * Maps one row of the FavoriteSong table, which pairs a primary key with a song id. The UNIQUE
 * condition on song_id means the table holds at most one row per song.
 */
package com.elremex.musicplayer.db;

import com.elremex.musicplayer.equalizer.sqlite.annotation.ColumnInfo;
import com.elremex.musicplayer.equalizer.sqlite.annotation.TableInfo;

@TableInfo(name = "FavoriteSong")
public class FavoriteSong {
	public static final String ID = "_id";
	public static final String SONG_ID = "song_id";

	@ColumnInfo(name = ID, isPrimaryKey = true, type = ColumnInfo.Type.LONG)
	protected long id;

	//解决插入重复数据.
	@ColumnInfo(name = SONG_ID, type = ColumnInfo.Type.LONG, condition = "UNIQUE")
	protected long song_id;

	public FavoriteSong() {
	}
	/**
	 * Leaves id at 0; only the song id is set.
	 */
	public FavoriteSong(long songId) {
		song_id = songId;
	}
	public FavoriteSong(long id, long songId) {
		this.id = id;
		song_id = songId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getSongId() {
		return song_id;
	}

	public void setSongId(long songId) {
		song_id = songId;
	}
}
