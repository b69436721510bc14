package com.garnorio.a2b17c9.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garnorio.base.BaseActivity;

/**
 * Hands the company's coordinates ("lat", "lng") to the device's map app and closes; the map
 * itself is the map app's.
 */
public class ModelNineMapActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing extras default to 0, so the map opens at 0,0.
		double lat = getIntent().getDoubleExtra("lat", 0);
		double lng = getIntent().getDoubleExtra("lng", 0);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng)));
		// The screen closes at once, so back returns to the caller.
		finish();
	}
}
