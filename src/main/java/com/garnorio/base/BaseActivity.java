/*
 * Base of the screens, giving each one a progress dialog, short toasts, string checks and a back
 * handler. The dialog is built in onCreate, so a subclass must call super.onCreate before
 * showProgressDialog or removeProgressDialog, or the field is still null.
 */
package com.garnorio.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.image.ImageLoader;
import com.garnorio.a2b17c9.R;

/**
 * The helpers that the screens share.
 */
public class BaseActivity extends Activity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getStr(R.string.loading));
	}

	public String getStr(int resId) {
		return getResources().getString(resId);
	}

	public void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public boolean isNull(String str) {
		// Whitespace does not count as empty here: " " gives false.
		return str == null || "".equals(str);
	}

	/**
	 * null or "null" gives "".
	 */
	public String getfilterString(String str) {
		if (str == null || "null".equals(str)) {
			return "";
		}
		return str;
	}

	public void showProgressDialog() {
		progressDialog.show();
	}

	public void removeProgressDialog() {
		progressDialog.dismiss();
	}

	/**
	 * Takes a View so that a layout can name it as an onClick handler.
	 */
	public void doBack(View view) {
		finish();
	}
}
