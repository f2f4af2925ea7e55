/*
 * Keeps one shared writable equalizer database and a DAO over it, and exposes presets, the default
 * preset setting, a single temporary preset and favorite songs. Presets are cached in reverse of
 * the order selectAll returns them. Every lookup by id or title, and every default lookup, reloads
 * that cache from the table before it scans. The default preset is found by matching the value of
 * the first Settings row against preset ids. The current preset lives only in memory and is never
 * written to the database.
 */
package com.elremex.musicplayer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.elremex.musicplayer.MusicPlayerApp;
import com.elremex.musicplayer.R;
import com.elremex.musicplayer.equalizer.sqlite.DoodleSQLiteDAO;
import com.elremex.musicplayer.models.Song;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DoodleSQliteManager {

	private static DoodleSQliteManager instance = null;
	private SQLiteHelper mSQLiteHelper;
	private SQLiteDatabase mSQLiteDatabase;
	private DoodleSQLiteDAO mDoodleSQLiteDAO;
	/**
	 * Index 0 holds the last row selectAll returned, and addPreset keeps that order by inserting
	 * at 0.
	 */
	private ArrayList<Preset> mPresets;
	private ArrayList<Settings> mSettings;

	private Preset mCurrentPreset;

	private DoodleSQliteManager(Context context) {
		mSQLiteHelper = new SQLiteHelper(context);
		mSQLiteDatabase = mSQLiteHelper.getWritableDatabase();
		mDoodleSQLiteDAO = new DoodleSQLiteDAO(mSQLiteDatabase);
		mPresets = mDoodleSQLiteDAO.selectAll(Preset.class);
		Collections.reverse(mPresets);
		mSettings = mDoodleSQLiteDAO.selectAll(Settings.class);
	}

	/**
	 * Builds the manager on the first call from MusicPlayerApp.appContext, which must already be
	 * set by then.
	 */
	public static DoodleSQliteManager getInstance() {
		if (instance == null) {
			instance = new DoodleSQliteManager(MusicPlayerApp.appContext);
		}
		return instance;
	}

	public void loadPresets() {
		mPresets = mDoodleSQLiteDAO.selectAll(Preset.class);
		Collections.reverse(mPresets);
	}

	/**
	 * Replaces the cached list with a fresh read, then returns the first preset with a matching
	 * id, or null if none matches.
	 */
	public Preset getPreset(long id) {
		loadPresets();
		for (Preset preset : mPresets) {
			if (preset.getId() == id) {
				return preset;
			}
		}
		return null;
	}

	/**
	 * Calls equals on each stored title, so a row with a null title throws a NullPointerException
	 * before any later row is checked.
	 */
	public Preset getPresetByTitle(String title) {
		loadPresets();
		for (Preset preset : mPresets) {
			if (preset.getTitle().equals(title))
				return preset;
		}
		return null;
	}

	/**
	 * Returns the cached list itself without reloading it, so changes made by the caller alter the
	 * cache.
	 */
	public ArrayList<Preset> getPresets() {
		return mPresets;
	}

	/**
	 * If several presets share the stored id, the last one in the cache wins; a missing Settings
	 * row or any other exception yields null. For example, the seeded value 1 selects the preset
	 * whose id is 1.
	 */
	public Preset getDefaultPreset() {
		Preset preset = null;
		try {
			loadPresets();
			mSettings = mDoodleSQLiteDAO.selectAll(Settings.class);
			Settings set = mSettings.get(0);
			for (Preset pre : mPresets) {
				if (pre.getId() == set.getValue())
					preset = pre;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return preset;
	}

	/**
	 * An empty table makes get(0) throw, so a copy of the default preset is inserted and returned
	 * instead; if there is no default, the TempPreset constructor throws on null and that
	 * exception escapes this method.
	 */
	public TempPreset getTempPreset() {
		try {
			List<TempPreset> temp = mDoodleSQLiteDAO.selectAll(TempPreset.class);
			return temp.get(0);
		} catch (Exception e) {
			e.printStackTrace();
			TempPreset tmp = new TempPreset(getDefaultPreset());
			mDoodleSQLiteDAO.insert(tmp);
			return tmp;
		}
	}

	public void saveTempPreset(final TempPreset finalTempPreset) {
		if (finalTempPreset == null) {
			return;
		}
		try {
			// The insert runs in the delete-all callback, so the new row is written only after the
			// old rows are removed, which leaves at most one row.
			mDoodleSQLiteDAO.deleteAll(TempPreset.class, new com.elremex.musicplayer.equalizer.sqlite.DoodleSQLiteDAO.SimpleSQLiteDAOListener() {

				@Override
				public void onDeleteAllDone() {
					mDoodleSQLiteDAO.insert(finalTempPreset);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	public void addPreset(Preset preset) {
		mPresets.add(0, preset);
		mDoodleSQLiteDAO.insert(preset);
	}

	public void deletePreset(Preset preset) {
		// Preset does not override equals, so only this same object is removed from the cache.
		mPresets.remove(preset);
		mDoodleSQLiteDAO.delete(preset);
		// a deleted default falls back to the oldest preset (the seeded Flat)
		if (getDefaultPreset() == null && !mPresets.isEmpty())
			setDefaultPreset(mPresets.get(mPresets.size() - 1));
	}

	public void updatePreset(Preset preset) {
		// Updates only the database row, and the cache sees the change at the next loadPresets.
		mDoodleSQLiteDAO.update(preset);
	}

	public void setCurrentPreset(Preset preset) {
		mCurrentPreset = preset;
	}

	public Preset getCurrentPreset() {
		return mCurrentPreset;
	}

	public void setDefaultPreset(Preset preset) {
		try {
			mSettings = mDoodleSQLiteDAO.selectAll(Settings.class);
			Settings set = mSettings.get(0);
			// The id is narrowed to int. A missing Settings row or a null preset throws, the
			// exception is swallowed, and the default stays unchanged.
			set.setValue((int) preset.getId());
			mDoodleSQLiteDAO.update(set);
		} catch (Exception e) {
		}
	}

	public List<FavoriteSong> getFavoriteSongs() {
		return mDoodleSQLiteDAO.selectAll(FavoriteSong.class);
	}

	public void insertFavoriteSong(Context context, Song song) {
		// The toast shows only when no row with this song id existed and a new one was inserted.
		FavoriteSong favoritesong = queryFavoriteSong(song.id);
		if (favoritesong == null) {
			mDoodleSQLiteDAO.insert(new FavoriteSong(song.id));
			Toast.makeText(context, String.format(context.getString(R.string.list_add_playlist), context.getString(R.string.playlist_favorite)), Toast.LENGTH_SHORT).show();
		}
	}

	public void insertFavoriteSong(Context context, long[] songid) {
		// 保存插入歌曲的时间
		long startTime = System.currentTimeMillis();
		// All inserts share one transaction, and the toast below shows whatever the loop's outcome
		// was.
		mDoodleSQLiteDAO.beginTransaction();
		try {
			for (int i = 0; i < songid.length; i++) {
				mDoodleSQLiteDAO.insert(new FavoriteSong(songid[i]));
			}
		} catch (Exception e) {
		} finally {
			mDoodleSQLiteDAO.endTransaction();
		}
		Toast.makeText(context, String.format(context.getString(R.string.list_add_playlist), context.getString(R.string.playlist_favorite)), Toast.LENGTH_SHORT).show();
	}

	public FavoriteSong queryFavoriteSong(long id) {
		String selection = FavoriteSong.SONG_ID + " = ?";
		String[] selectionArgs = { String.valueOf(id) };
		// The song id is bound to the "?" placeholder rather than joined into the query text.
		List<FavoriteSong> list = mDoodleSQLiteDAO.selectAll(FavoriteSong.class, selection, selectionArgs);
		if (list.size() > 0)
			return list.get(0);
		else
			return null;
	}

	public void deleteFavoriteSong(Context context, Song song, FavoriteSong favoritesong) {
		mDoodleSQLiteDAO.delete(favoritesong);
		Toast.makeText(context, String.format(context.getString(R.string.number_song_delete_playlist), song.title, context.getString(R.string.playlist_favorite)), Toast.LENGTH_SHORT).show();
	}

	public void clearFavoriteSongs() {
		mDoodleSQLiteDAO.deleteAll(FavoriteSong.class);
	}

	/**
	 * Static, so it can be called without creating the manager.
	 */
	public static void close() {
		try {
			if (instance != null && instance.mSQLiteDatabase != null)
				instance.mSQLiteDatabase.close();
		} catch (Exception e) {
		}
	}
}
