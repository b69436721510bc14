package com.garnorio.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Small helpers: messages, log, intents by class name, dialogs, units and a stream kept in a file.
 */
public class AndroidUtil {

	public static void Message(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void Log(String msg) {
		// Nothing is logged unless Constant.DEBUG is set.
		if (Constant.DEBUG) {
			android.util.Log.d(Constant.DEBUGNAME, msg);
		}
	}

	public static void Log(Throwable e) {
		if (Constant.DEBUG) {
			android.util.Log.e(Constant.DEBUGNAME, e.toString(), e);
		}
	}

	/**
	 * An intent for the activity of the app named by its full class name.
	 */
	public static Intent getIntent(Context context, String className) {
		// The class must belong to this app; the name is not checked until the intent is started.
		return new Intent().setClassName(context, className);
	}

	public static List<Intent> getIntentList(Context context, String[] classNames) {
		List<Intent> list = new ArrayList<Intent>();
		for (int i = 0; i < classNames.length; i++) {
			// One intent per name, in the same order.
			list.add(getIntent(context, classNames[i]));
		}
		return list;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// A BitmapDrawable yields the bitmap it holds; no new bitmap is made.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Other drawables are drawn onto a new ARGB_8888 bitmap of their intrinsic size. A
		// drawable without one, whose size is -1, makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Without bounds the drawable would draw at zero size.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Asks msg: 确定 answers true, 取消 false.
	 */
	public static void confirmDialog(Context context, String msg, final AndroidCallBack.BooleanCallback callback) {
		// Dismissing with back or a tap outside calls neither answer.
		new AlertDialog.Builder(context)
				.setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.setBoolean(true);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.setBoolean(false);
					}
				})
				.show();
	}

	/**
	 * Shows msg with one 确定, which answers true; it cannot be cancelled otherwise.
	 */
	public static void DialogShowByCallback(Context context, String msg, final AndroidCallBack.BooleanCallback callback) {
		new AlertDialog.Builder(context)
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.setBoolean(true);
					}
				})
				.show();
	}

	/** Writes all of in to the file to, then closes both. */
	public static void copy(InputStream in, File to) throws IOException {
		FileOutputStream out = new FileOutputStream(to);
		// The stream is copied in 8 KB blocks.
		byte[] buffer = new byte[8192];
		int count;
		// read returns -1 at the end of the stream; the loop also stops on a 0 count.
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
		out.close();
		in.close();
	}
}
