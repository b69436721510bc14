/*
 * Stores and reads collection records in two tables of a caller-supplied SQLite database: group
 * rows holding a type id and type name, and content rows holding an object id and name under a
 * type id. The two tables relate only through the shared C_TYPEID value. Every method works on the
 * passed db and never closes it, so the caller keeps it open across calls.
 */
package com.garnorio.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garnorio.business.CollectModel;

import java.util.ArrayList;
import java.util.List;

public class CollectUtil {
	/**
	 * 添加群组数据
	 */
	public static boolean addGroupInfo(SQLiteDatabase db, CollectModel collect) {
		boolean flag = false;
		ContentValues values = new ContentValues();
		values.put(Constant.C_TYPEID, collect.getTypeId());
		values.put(Constant.C_TYPENAME, collect.getTypeName());
		// SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be written, so
		// false reports a failed insert.
		long id = db.insert(Constant.TAB_C_GROUP, null, values);
		if (id > 0) {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 添加内容数据
	 */
	public static boolean addContentInfo(SQLiteDatabase db, CollectModel collect) {
		boolean flag = false;
		ContentValues values = new ContentValues();
		values.put(Constant.C_TYPEID, collect.getTypeId());
		values.put(Constant.C_OBJECTID, collect.getObjectId());
		values.put(Constant.C_OBJECTNAME, collect.getObjectName());
		// Same success rule as addGroupInfo; no check is made that a group with this type id
		// exists.
		long id = db.insert(Constant.TAB_C_CONTENT, null, values);
		if (id > 0) {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 删除一条数据
	 */
	public static boolean deleteInfoById(SQLiteDatabase db,String tabName,int id){
		// Works on either table because both are read with a C_ID column; true when one or more
		// rows were deleted, false when the id matched none.
		int num = db.delete(tabName, Constant.C_ID + " = ?",
				new String[] {String.valueOf(id)});
		if(num>0){
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * 查询所有组数据
	 */
	public static List<CollectModel> queryGroupAllInfo(SQLiteDatabase db){
		List<CollectModel> list = new ArrayList<CollectModel>();
		String sql = "select * from " +  Constant.TAB_C_GROUP + " order by " +Constant.C_TYPEID;
		Cursor cursor = db.rawQuery(sql, null);
		// The getCount guard lets the do-while read the first row; an empty table yields an empty
		// list.
		if(cursor != null && cursor.getCount()!=0){
			cursor.moveToFirst();
			do {
				CollectModel info = new CollectModel();
				int id = cursor.getInt(cursor.getColumnIndex(Constant.C_ID));
				String typeId = cursor.getString(cursor.getColumnIndex(Constant.C_TYPEID));
				// A null type name makes toString throw NullPointerException.
				String typeName = cursor.getString(cursor.getColumnIndex(Constant.C_TYPENAME)).toString();
				info.setId(id);
				info.setTypeId(typeId);
				info.setTypeName(typeName);
				list.add(info);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 查询此分类ID的组数据
	 */
	public static List<CollectModel> queryGroupInfo(SQLiteDatabase db,String typeid){
		// Every group row with exactly this type id is returned, so duplicate groups all appear.
		List<CollectModel> list = new ArrayList<CollectModel>();
		String sql = "select * from " +  Constant.TAB_C_GROUP + " where "
				+ Constant.C_TYPEID + " = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{typeid});
		if(cursor != null && cursor.getCount()!=0){
			cursor.moveToFirst();
			do {
				CollectModel info = new CollectModel();
				int id = cursor.getInt(cursor.getColumnIndex(Constant.C_ID));
				String typeId = cursor.getString(cursor.getColumnIndex(Constant.C_TYPEID));
				String typeName = cursor.getString(cursor.getColumnIndex(Constant.C_TYPENAME)).toString();
				info.setId(id);
				info.setTypeId(typeId);
				info.setTypeName(typeName);
				list.add(info);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 根据分组ID查询此数据
	 */
	public static List<CollectModel> queryContentInfo(SQLiteDatabase db,String typeid){
		List<CollectModel> list = new ArrayList<CollectModel>();
		String sql = "select * from " +  Constant.TAB_C_CONTENT + " where "
				+ Constant.C_TYPEID + " = ?";
		// Content rows carry no type name; the returned models only have id, type id, object id
		// and object name set.
		Cursor cursor = db.rawQuery(sql, new String[]{typeid});
		if(cursor != null && cursor.getCount()!=0){
			cursor.moveToFirst(); 
			do {
				CollectModel info = new CollectModel();
				int id = cursor.getInt(cursor.getColumnIndex(Constant.C_ID));
				String typeId = cursor.getString(cursor.getColumnIndex(Constant.C_TYPEID));
				String objectId = cursor.getString(cursor.getColumnIndex(Constant.C_OBJECTID));
				String objectName = cursor.getString(cursor.getColumnIndex(Constant.C_OBJECTNAME));
				info.setId(id);
				info.setTypeId(typeId);
				info.setObjectId(objectId);
				info.setObjectName(objectName);
				list.add(info);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}
	
}
