package com.garnorio.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * Empties the app's cache folders, the image caches among them.
 */
public class DataCleanManager {

	/**
	 * Deletes the files in the internal and external cache folders and in each non-empty folder
	 * passed; the folders themselves stay.
	 */
	public static void cleanApplicationData(Context context, String... folders) {
		deleteFiles(context.getCacheDir());
		// The external cache folder is only emptied while external storage is mounted.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteFiles(context.getExternalCacheDir());
		}
		for (String folder : folders) {
			// Null and empty entries are skipped rather than taken as a path.
			if (!TextUtils.isEmpty(folder)) {
				deleteFiles(new File(folder));
			}
		}
	}

	private static void deleteFiles(File folder) {
		if (folder == null || !folder.isDirectory()) {
			return;
		}
		for (File file : folder.listFiles()) {
			// Subfolders are emptied in turn but kept, so only files go.
			if (file.isDirectory()) {
				deleteFiles(file);
			} else {
				file.delete();
			}
		}
	}
}
