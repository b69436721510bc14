/*
 * Reads city and district rows from the sys_area table of the base.db SQLite file and turns them
 * into CityModel lists or id/itemText maps. Each public method opens its own connection through
 * getSQLiteDatabase and closes the cursor and the database before returning. The two city-list
 * methods share one row-to-model mapping: whitespace is stripped, the pinyin is upper-cased, and
 * its first letter becomes the nameSort key that AlphabetComparator sorts on. Both also place a
 * current-city entry, built from DataApplication's current user, at index 0.
 */
package com.garnorio.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garnorio.DataApplication;
import com.garnorio.business.CityModel;
import com.garnorio.database.DBManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityUtil {

	/**
	 * DBManager is opened and closed first, then base.db under DBManager.DB_PATH is opened
	 * directly; the caller owns the returned database and must close it.
	 */
	private static SQLiteDatabase getSQLiteDatabase(Context context) {
		DBManager dbManager = new DBManager(context);
		dbManager.openDataBase();
		dbManager.closeDatabase();
		return SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/" + "base.db", null);
	}

	public static ArrayList<CityModel> getCityNames(Context context) {
		SQLiteDatabase database = getSQLiteDatabase(context);
		String cityTable = Constant.CITYTABLE;
		ArrayList<CityModel> names = new ArrayList<CityModel>();
		ArrayList<CityModel> hotCityNames = new ArrayList<CityModel>();
		// Entry for the located city; because it is inserted after sorting, its LOCAL_CITY key
		// never takes part in the sort.
		CityModel currentCity = new CityModel();
		currentCity.setNameSort(Constant.LOCAL_CITY);
		currentCity.setCityID("-1");

		boolean isfinded = false;
		// A null or empty user city takes the else branch, naming the entry ADD_LOCAL with code
		// "-1"; only the non-empty branch reads the user's city code.
		if (!"".equals(DataApplication.getCurrentUser().getCityName()) && DataApplication.getCurrentUser().getCityName() != null) {
			currentCity.setCityName(DataApplication.getCurrentUser().getCityName().trim());
			currentCity.setCityCode(DataApplication.getCurrentUser().getCityDcode().trim());
		} else {
			currentCity.setCityName(Constant.ADD_LOCAL);
			currentCity.setCityCode("-1");
		}

		// Level 4 rows arrive in descending a_sort order, and the later stable sorts keep that
		// order within each initial letter.
		Cursor cursor = database.rawQuery("select * from " + cityTable + " where a_level = 4 order by a_sort desc", null);
		int num = cursor.getCount();
		for (int i = 0; i < num; i++) {
			cursor.moveToPosition(i);
			CityModel cityModel = new CityModel();
			String cityName = cursor.getString(cursor.getColumnIndex("a_name")).replaceAll("\\s*", "");
			String dcode = cursor.getString(cursor.getColumnIndex("a_pinyin")).toUpperCase().replaceAll("\\s*", "");
			// The first letter of the upper-cased pinyin is the group key, e.g. pinyin "beijing"
			// gives "B"; an empty pinyin makes substring throw.
			String firstLetter = dcode.substring(0, 1);
			String did = cursor.getString(cursor.getColumnIndex("a_id")).replaceAll("\\s*", "");
			String dbak = cursor.getString(cursor.getColumnIndex("a_sort"));
			cityModel.setCityName(cityName);
			cityModel.setNameSort(firstLetter);
			cityModel.setCityID(did);
			cityModel.setCityCode(dcode);
			cityModel.setDbak(dbak);
			names.add(cityModel);

			/* 只记录第一个匹配到的当前定位城市 */
			if (!isfinded && cityName.contains(currentCity.getCityName())) {
				// The match is by containment, not equality: a user city "AB" matches a row named
				// "AB City". Without any match the entry keeps ID "-1".
				currentCity.setCityID(did);
				currentCity.setCityCode(dcode);
				isfinded = true;
			}

			/* 需要把热门城市放在第二位显示 */
			if (cityModel.getDbak() != null) {
				// Every row with a non-null a_sort is also copied into the hot list under the
				// HOT_CITY key, so such a city appears twice in the result.
				CityModel hotCityModel = new CityModel(cityModel);
				hotCityModel.setNameSort(Constant.HOT_CITY);
				hotCityNames.add(hotCityModel);
			}
		}

		/*
		 * 分组之后，对姓名排序.
		 */
		Collections.sort(names, new AlphabetComparator());

		// The current city goes in only after the full list is sorted, so it stays at index 0.
		names.add(0, currentCity);
		Collections.sort(hotCityNames, new AlphabetComparator());
		// Hot entries all share one key, so their sort keeps the a_sort order; inserting at index
		// 1 gives the layout current city, hot cities, then the A group onward.
		names.addAll(1, hotCityNames);

		cursor.close();
		database.close();
		return names;

	}

	/**
	 * Looks up level 4 rows whose a_name equals cityName exactly; with no row the returned
	 * CityModel has none of these fields set, and with several rows only the first is used.
	 */
	public static CityModel getCurrentCityNames(Context context, String cityName) {
		SQLiteDatabase database = getSQLiteDatabase(context);
		CityModel cityModel = new CityModel();
		String cityTable = Constant.CITYTABLE;
		Cursor cursor = database.rawQuery("select * from " + cityTable + " where a_level = 4 and a_name = ?", new String[] { cityName });
		int num = cursor.getCount();
		if (num > 0) {
			cursor.moveToPosition(0);

			String dcode = cursor.getString(cursor.getColumnIndex("a_pinyin")).toUpperCase().replaceAll("\\s*", "");
			String firstLetter = dcode.substring(0, 1);
			String did = cursor.getString(cursor.getColumnIndex("a_id")).replaceAll("\\s*", "");
			String dbak = cursor.getString(cursor.getColumnIndex("a_sort"));
			// The caller's cityName is stored as given, not whitespace-stripped as in the list
			// methods.
			cityModel.setCityName(cityName);
			cityModel.setNameSort(firstLetter);
			cityModel.setCityID(did);
			cityModel.setCityCode(dcode);
			cityModel.setDbak(dbak);
		}

		cursor.close();
		database.close();
		return cityModel;
	}

	public static ArrayList<CityModel> getSearchCityName(Context context, String searchText) {
		SQLiteDatabase database = getSQLiteDatabase(context);
		String cityTable = Constant.CITYTABLE;
		ArrayList<CityModel> names = new ArrayList<CityModel>();
		CityModel currentCity = new CityModel();
		currentCity.setNameSort(Constant.LOCAL_CITY);
		currentCity.setCityID("-1");

		boolean isfinded = false;
		String letter = "";
		String text = "";
		char[] c = searchText.toCharArray();
		// Classifies the whole input: any Latin letter sets letter to the full text, any other
		// character sets text to it. "cd" searches pinyin "CD%" with name "%%"; input without
		// Latin letters searches names containing it; mixed input like "a1" sets both; empty input
		// matches every level 4 row.
		for (int i = 0; i < c.length; i++) {
			if ((c[i] >= 'a' && c[i] <= 'z') || (c[i] >= 'A' && c[i] <= 'Z')) {
				letter = searchText;
			} else {
				text = searchText;
			}
		}

		if (!"".equals(DataApplication.getCurrentUser().getCityName()) && DataApplication.getCurrentUser().getCityName() != null) {
			currentCity.setCityName(DataApplication.getCurrentUser().getCityName().trim());
			currentCity.setCityCode(DataApplication.getCurrentUser().getCityDcode().trim());
		} else {
			currentCity.setCityName(Constant.ADD_LOCAL);
			currentCity.setCityCode("-1");
		}

		// Both LIKE filters always apply; an empty side reduces to "%" or "%%", which matches any
		// non-null value.
		Cursor cursor = database.rawQuery("select * from " + cityTable + " where a_level = 4 and a_pinyin like ? and a_name like ? order by a_sort desc",
				new String[] { letter.toUpperCase() + "%", "%" + text + "%" });
		int num = cursor.getCount();
		for (int i = 0; i < num; i++) {
			cursor.moveToPosition(i);
			CityModel cityModel = new CityModel();
			String cityName = cursor.getString(cursor.getColumnIndex("a_name")).replaceAll("\\s*", "");
			String dcode = cursor.getString(cursor.getColumnIndex("a_pinyin")).toUpperCase().replaceAll("\\s*", "");
			String firstLetter = dcode.substring(0, 1);
			String did = cursor.getString(cursor.getColumnIndex("a_id")).replaceAll("\\s*", "");
			String dbak = cursor.getString(cursor.getColumnIndex("a_sort"));
			cityModel.setCityName(cityName);
			cityModel.setNameSort(firstLetter);
			cityModel.setCityID(did);
			cityModel.setCityCode(dcode);
			cityModel.setDbak(dbak);
			names.add(cityModel);

			/* 只记录第一个匹配到的当前定位城市 */
			if (!isfinded && cityName.contains(currentCity.getCityName())) {
				currentCity.setCityID(did);
				currentCity.setCityCode(dcode);
				isfinded = true;
			}
		}
		// No hot-city group is built here; only the current city is prepended after sorting.
		Collections.sort(names, new AlphabetComparator());
		names.add(0, currentCity);
		cursor.close();
		database.close();
		return names;
	}
	
	/**
	 * Returns the level 4 areas whose parent is one of the listed level 3 ids, each as a map with
	 * "id" and "itemText" keys.
	 */
	public static List<Map<String, Object>> getSouthWestCityArea(Context context) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		SQLiteDatabase database = getSQLiteDatabase(context);
		Cursor cursor = database.rawQuery("select * from sys_area where a_level = 4 and a_parent_id in(select a_id from  sys_area where a_level = 3 and a_id in(10022 ,10023 , 10024,10025 ,10026))",
				null);
		// The leading entry with an empty id is added even when the query returns no rows.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", "");
		map.put("itemText", "不限");
		list.add(map);
		while (cursor.moveToNext()) {
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("id",cursor.getString(cursor.getColumnIndex("a_id")));
			map1.put("itemText",cursor.getString(cursor.getColumnIndex("a_name")));
			list.add(map1);
		}
		cursor.close();
		database.close();
		return list;
	}
	
	
	public static  List<Map<String, Object>> getCityArea(Context context,String cityId) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		SQLiteDatabase database =  getSQLiteDatabase(context);
		// There is no level filter here: every row whose a_parent_id equals cityId is listed after
		// the same leading empty-id entry.
		Cursor cursor = database.rawQuery("select * from sys_area where a_parent_id = ?", new String[] { String.valueOf(cityId) });
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", "");
		map.put("itemText", "不限");
		list.add(map);
		while (cursor.moveToNext()) {
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("id",cursor.getString(cursor.getColumnIndex("a_id")));
			map1.put("itemText",cursor.getString(cursor.getColumnIndex("a_name")));
			list.add(map1);
		}
		cursor.close();
		database.close();
		return list;
	}
}
