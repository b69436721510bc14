package com.garnorio.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garnorio.a2b17c9.R;
import com.garnorio.util.AndroidUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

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
		if (!file.exists()) {
			try {
				new File(DB_PATH).mkdirs();
				InputStream in = context.getResources().openRawResource(R.raw.base);
				FileOutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
				out.close();
				in.close();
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
