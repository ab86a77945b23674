/*
 * Builds a Location from latitude, longitude and altitude, tagged with the provider name
 * "appunta", so callers get a point location without needing a real fix.
 */
package com.appunta.android.location;

import android.location.Location;

public class LocationFactory {

	public static Location createLocation(double latitude, double longitude, double altitude) {
		Location location = new Location("appunta");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAltitude(altitude);
		return location;
	}
}
