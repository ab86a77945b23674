/*
 * Subscribes at construction to every location provider enabled at that moment and passes each new
 * fix to one listener, which may be set or replaced at any time. Fixes that arrive while no
 * listener is set are dropped. getLastKnownLocation is separate from the subscription: it polls
 * the same providers' cached fixes and keeps the newest one.
 */
package com.appunta.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Hands on the fixes of every enabled location provider to its listener.
 */
public class LocationReader implements LocationListener {

	public interface OnLocationObtainedListener {
		public void onLocationObtained(Location loc);
	}

	private LocationManager locationManager;
	private OnLocationObtainedListener listener;

	public LocationReader(Context ctx, long minTime, float minDistance) {
		locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		// minTime (ms) and minDistance (m) go straight to the platform as update thresholds; a
		// provider enabled after construction is never subscribed, because this loop runs only
		// here and onProviderEnabled does nothing.
		for (String provider : locationManager.getProviders(true))
			locationManager.requestLocationUpdates(provider, minTime, minDistance, this);
	}

	public void setOnLocationObtainedListener(OnLocationObtainedListener listener) {
		this.listener = listener;
	}

	/** The newest of the providers' last fixes, or null when there is none. */
	public Location getLastKnownLocation() {
		Location best = null;
		for (String provider : locationManager.getProviders(true)) {
			Location loc = locationManager.getLastKnownLocation(provider);
			// Compares fix times, so a fix at time 2000 beats one at 1000; on equal times the
			// provider listed first is kept, and null fixes are skipped, so no providers or no
			// cached fixes give null.
			if (loc != null && (best == null || loc.getTime() > best.getTime()))
				best = loc;
		}
		return best;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (listener != null)
			listener.onLocationObtained(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
