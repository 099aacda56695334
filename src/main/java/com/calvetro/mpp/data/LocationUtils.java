package com.calvetro.mpp.data;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationUtils {

	/**
	 * The newest last known location of any provider, or null when there is none or the
	 * location permission is not granted.
	 */
	public static GeoLocation getGeoLocation(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			return null;
		}
		return best != null ? new GeoLocation(best.getLatitude(), best.getLongitude()) : null;
	}
}
