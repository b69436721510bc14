package com.garnorio.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position.
 */
public class LocationInfo {

	/**
	 * "latitude,longitude" of the last known location, from the network and else from GPS; ""
	 * when there is none.
	 */
	public static String getlatlng(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The network fix comes first; GPS is only asked when the network has none.
		Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location == null) {
			location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (location == null) {
			return "";
		}
		// Example: latitude 39.9 and longitude 116.4 give "39.9,116.4".
		return location.getLatitude() + "," + location.getLongitude();
	}
}
