/*
 * Static helpers over two private preference files: "user" for login details and "data" for free
 * key-value pairs. Each put is committed in its own editor, so keys are written one by one,
 * synchronously, and an earlier key stays saved if a later one fails.
 */
package com.garnorio.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UserSharedPreferences {

	public static final String user = "user";
	public static final String data = "data";
	
	public static SharedPreferences initConfig(Context ctx){
		return ctx.getSharedPreferences(user, Context.MODE_PRIVATE);
	}

	public static void saveRememberPass(Context ctx, boolean ischeck, String uname, String upass, String uid,
			String type) {
		SharedPreferences sp = initConfig(ctx);
		// When unchecked, the whole "user" file is cleared, including any autoLand values.
		if (ischeck) {
			sp.edit().putBoolean("recodePass",true).commit();
			sp.edit().putString("userName", uname).commit();
			sp.edit().putString("userPass", upass).commit();
			sp.edit().putString("userId", uid).commit();
			sp.edit().putString("type", type).commit();
		}else {
			sp.edit().clear().commit();
		}
	}

	public static void autoLand(Context ctx, boolean ischeck, String uname, String upass, String uid, String type, String othername) {
		// A false flag writes nothing and leaves existing values in place.
		if (ischeck) {
			SharedPreferences sp = initConfig(ctx);
			sp.edit().putBoolean("autoLand", ischeck).commit();
			sp.edit().putString("userName", uname).commit();
			sp.edit().putString("userPass", upass).commit();
			sp.edit().putString("userId", uid).commit();
			sp.edit().putString("type", type).commit();
			sp.edit().putString("othername", othername).commit();
		}
	}

	public static void clearInfo(Context ctx) {
		SharedPreferences sp = initConfig(ctx);
		sp.edit().clear().commit();
	}

	public static void putString(Context ctx, String key, String value) {
		SharedPreferences sp = initConfig(ctx);
		sp.edit().putString(key, value).commit();
	}
	
	public static SharedPreferences initDataConfig(Context ctx) {
		return ctx.getSharedPreferences(data, Context.MODE_PRIVATE);
	}
	
	public static void saveData(Context ctx, HashMap<String, String> param) {
		SharedPreferences sp = initDataConfig(ctx);
		Iterator<Map.Entry<String, String>> iter = param.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<?, ?> entry = iter.next();
			// Calls toString on each key and value, so a null key or value throws.
			sp.edit().putString(entry.getKey().toString(), entry.getValue().toString()).commit();
		}
	}
	public static void clearDataInfo(Context ctx) {
		SharedPreferences sp = initDataConfig(ctx);
		sp.edit().clear().commit();
	}
}
