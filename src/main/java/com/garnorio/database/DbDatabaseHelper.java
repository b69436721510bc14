/*
 * Creates the two favourites tables, named from Constant, the first time the database is opened.
 * On a version change it drops both and builds them again.
 */
package com.garnorio.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garnorio.util.Constant;

/**
 * The favourites database: the groups (tab_c_group) and the kept items (tab_c_content).
 */
public class DbDatabaseHelper extends SQLiteOpenHelper {

	public DbDatabaseHelper(Context context) {
		// Constant.DB_VERSION decides whether onUpgrade runs when the database is opened.
		super(context, Constant.DB_NAME, null, Constant.DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + Constant.TAB_C_GROUP + " (" + Constant.C_ID + " integer primary key autoincrement, "
				+ Constant.C_TYPEID + " text, " + Constant.C_TYPENAME + " text)");
		db.execSQL("create table " + Constant.TAB_C_CONTENT + " (" + Constant.C_ID + " integer primary key autoincrement, "
				+ Constant.C_TYPEID + " text, " + Constant.C_OBJECTID + " text, " + Constant.C_OBJECTNAME + " text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops every kept group and item, so raising Constant.DB_VERSION empties the
		// favourites.
		db.execSQL("drop table if exists " + Constant.TAB_C_GROUP);
		db.execSQL("drop table if exists " + Constant.TAB_C_CONTENT);
		onCreate(db);
	}
}
