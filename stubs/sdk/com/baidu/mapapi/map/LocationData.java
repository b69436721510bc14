// Stands in for the Baidu map SDK's com.baidu.mapapi.map.LocationData: a point's coordinates.
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
}
