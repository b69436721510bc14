/*
 * Opens the city database that ships as a raw resource. openDataBase copies it on first use and
 * then opens the file, and closeDatabase closes it, so the two must be called in that order.
 */
package com.garnorio.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garnorio.a2b17c9.R;
import com.garnorio.util.AndroidUtil;

import java.io.File;
import java.io.IOException;

/**
 * The bundled city database: res/raw/base.db, copied once into the app's databases folder.
 */
public class DBManager {

	private static final String DB_NAME = "base.db";

	public static String DB_PATH;

	private Context context;
	private SQLiteDatabase database;

	public DBManager(Context context) {
		this.context = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent();
	}

	public void openDataBase() {
		File file = new File(DB_PATH, DB_NAME);
		// An existing file is never replaced, so a changed bundled database only takes effect once
		// the old file is gone.
		if (!file.exists()) {
			try {
				new File(DB_PATH).mkdirs();
				AndroidUtil.copy(context.getResources().openRawResource(R.raw.base), file);
			} catch (IOException e) {
				AndroidUtil.Log(e);
			}
		}
		database = SQLiteDatabase.openOrCreateDatabase(file, null);
	}

	public void closeDatabase() {
		database.close();
	}
}
