/*
 * Opens equalizer.db at version 1 through DoodleSQLiteOpenHelper and names the four classes whose
 * tables it manages. On creation it seeds nine presets, with Flat inserted first, and one Settings
 * row holding the default preset id 1. DoodleSQliteManager reverses the preset order, so Flat ends
 * last, which deletePreset's fallback relies on.
 */
package com.elremex.musicplayer.db;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import com.elremex.musicplayer.R;
import com.elremex.musicplayer.equalizer.sqlite.DoodleSQLiteDAO;
import com.elremex.musicplayer.equalizer.sqlite.DoodleSQLiteOpenHelper;

public class SQLiteHelper extends DoodleSQLiteOpenHelper {

	private static final String DB_NAME = "equalizer.db";
	private static final int DB_VERTION = 1;

	private Context mContext;

	/**
	 * onCreate reads mContext, so it is assigned after the delegating constructor returns; the
	 * four-argument constructor leaves it null.
	 */
	public SQLiteHelper(Context context) {
		this(context, DB_NAME, null, DB_VERTION);
		mContext = context;
	}

	public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The parent runs first because the inserts below need the Presets and Settings tables.
		super.onCreate(db);
		Resources res = mContext.getResources();
		// The arguments after the title are f60, f230, f910, f3k, f14k, vr and bass, in that
		// order.
		Preset preset0 = new Preset(res.getString(R.string.preset_flat), 0, 0, 0, 0,
				0, 0, 0);
		Preset preset1 = new Preset(res.getString(R.string.preset_classical), 1000,
				600, -400, 800, 800, 0, 0);
		Preset preset2 = new Preset(res.getString(R.string.preset_metal), 800, 200,
				1500, 600, 0, 0, 0);
		Preset preset3 = new Preset(res.getString(R.string.preset_latin), 1200, 400,
				-600, 200, 1400, 0, 0);
		Preset preset4 = new Preset(res.getString(R.string.preset_pop), -200, 400,
				1000, 200, -400, 0, 0);
		Preset preset5 = new Preset(res.getString(R.string.preset_dance), 1200, 0,
				400, 800, 200, 0, 0);
		Preset preset6 = new Preset(res.getString(R.string.preset_rock), 1000, 600,
				-200, 600, 1000, 0, 0);
		Preset preset7 = new Preset(res.getString(R.string.preset_hiphop), 1000, 600,
				0, 600, 1000, 0, 0);
		Preset preset8 = new Preset(res.getString(R.string.preset_normal), 600, 200,
				0, 200, 600, 0, 0);

		// Wraps the db passed in, the one being created, rather than reopening the database.
		DoodleSQLiteDAO dao = new DoodleSQLiteDAO(db);

		dao.insert(preset0);
		dao.insert(preset1);
		dao.insert(preset2);
		dao.insert(preset3);
		dao.insert(preset4);
		dao.insert(preset5);
		dao.insert(preset6);
		dao.insert(preset7);
		dao.insert(preset8);

		// getDefaultPreset compares this value, 1, against preset ids.
		Settings setting = new Settings("key_preset_default",
				1);
		dao.insert(setting);
	}

	@Override
	public Class<?>[] getClassesToTables() {
		return new Class<?>[] { Preset.class, Settings.class, TempPreset.class,
				FavoriteSong.class };
	}
}
