/*
 * Static helpers that look up Android resources by name through Resources.getIdentifier and turn
 * the resulting ids into drawables or views, plus a reflective dump of a class's public int
 * fields. Where the type argument is null, the lookups fall back to the drawable type.
 */
package com.garnorio.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;

public class BaseResource {
	/**
	 * APK中取Drawable资源
	 */
	public static Drawable getDreawby(Context context, String resNme, String type) {
		Resources resources = context.getResources();
		int indentify = resources.getIdentifier("org.loveandroid.androidtest:drawable/" + resNme, null, null);
		// getIdentifier returns 0 when no resource matches, so a missing name yields null here
		// instead of an exception.
		if (indentify > 0) {
			return resources.getDrawable(indentify);
		}
		return null;
	}

	public static Drawable getDreaw(Resources resources, String resNme, String type, String packageName) {
		if (type == null) {
			type = "drawable";
		}
		int resID = resources.getIdentifier(resNme, type, packageName);
		// Without the id check used in getDreawby, an unknown name gives id 0 and getDrawable
		// throws Resources.NotFoundException.
		return resources.getDrawable(resID);
	}

	public static View getViewById(Resources resources, View v, String resNme, String type, String packageName) {
		if (type == null) {
			type = "drawable";
		}
		int viewId = resources.getIdentifier(resNme, type, packageName);
		return v.findViewById(viewId);
	}

	public static Drawable[] getAllDrawables(Resources resources, int num, String resNme, String type, String packageName) {
		Drawable[] dw = new Drawable[num];
		if (type == null) {
			type = "drawable";
		}
		// Names are suffixed from 1: num 3 with resNme "icon" loads icon1, icon2 and icon3 into
		// dw[0], dw[1] and dw[2]; num 0 returns an empty array.
		for (int i = 1; i <= num; i++) {
			int id = resources.getIdentifier(resNme + i, type, packageName);
			dw[i - 1] = resources.getDrawable(id);
		}
		return dw;
	}

	public static void getResourceIDs(Class<?> classType) throws IllegalArgumentException {

		Field[] fIDs = classType.getFields();
		try {
			for (int i = 0; i < fIDs.length; i++) {
				// getInt(null) reads static fields only; an instance field or a non-int field
				// throws, and any such failure is rethrown as a bare IllegalArgumentException.
				int nID = fIDs[i].getInt(null);
				if (Constant.DEBUG)
				Log.i(Constant.DEBUGNAME, classType.getSimpleName() + " " + i + ": " + nID);
			}
		} catch (Exception e) {
			if (Constant.DEBUG)
				Log.e(Constant.DEBUGNAME, "" + e.getStackTrace());
			throw new IllegalArgumentException();
		}
	}

}
