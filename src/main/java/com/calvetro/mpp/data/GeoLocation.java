/*
 * Holds one immutable latitude and longitude pair; toString joins them as "latitude,longitude",
 * for example "48.1,11.5".
 */
package com.calvetro.mpp.data;

public class GeoLocation {
	public final double Latitude;
	public final double Longitude;

	public GeoLocation(double latitude, double longitude) {
		Latitude = latitude;
		Longitude = longitude;
	}

	@Override
	public String toString() {
		return Latitude + "," + Longitude;
	}
}
