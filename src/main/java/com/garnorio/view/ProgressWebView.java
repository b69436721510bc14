package com.garnorio.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The progress web view of the notification screen; it is an HProgressWebView.
 */
public class ProgressWebView extends HProgressWebView {

	/**
	 * This two-argument constructor is the one layout inflation calls.
	 */
	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
