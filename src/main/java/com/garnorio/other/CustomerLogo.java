/*
 * Plain holder that pairs a label, a bitmap logo and a click listener.
 */
package com.garnorio.other;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {
	public String label;
	public View.OnClickListener listener;
	public Bitmap logo;
}
