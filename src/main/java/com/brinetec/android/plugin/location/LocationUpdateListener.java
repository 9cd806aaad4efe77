/*
 * Handles the first live fix from either provider. It unregisters both listeners so no more
 * updates arrive, then publishes the point to the cache, preferences and cookie. It then quits the
 * locating thread's looper and marks the locator done. All of this happens while holding the same
 * class lock that lastKnownLocation takes.
 */
package com.brinetec.android.plugin.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * <p>
 * ClassName: LocationUpdateListener.java<br>
 * Package: com.brinetec.android.plugin.location<br>
 * 定位监听
 * </p>
 */

final class LocationUpdateListener implements LocationListener {
	final GeoLocator locator;

	LocationUpdateListener(GeoLocator locator){
		this.locator = locator;
	}

	public final void onLocationChanged(Location location) {
		// Both listeners are removed, not just the one that fired, so a fix from the other
		// provider cannot be published afterwards.
		if (locator.gpsListener != null) {
			locator.locationManager.removeUpdates(locator.gpsListener);
			locator.gpsListener = null;
		}
		if (locator.networkListener != null) {
			locator.locationManager.removeUpdates(locator.networkListener);
			locator.networkListener = null;
		}
		
		try {
            // The shared lock makes the publish and the done flag atomic with lastKnownLocation's
            // check-and-write.
            synchronized (GeoLocator.class) {
                GeoPoint point = new GeoPoint();
                point.latitude = location.getLatitude();
                point.longitude = location.getLongitude();
                GeoLocator.cachedLocation = point;
                locator.saveLocation(GeoLocator.cachedLocation);
                GeoLocator.setLocationCookie(PluginConfig.encode(GeoLocator.cachedLocation.longitude + "," + GeoLocator.cachedLocation.latitude));
				// Ends Looper.loop in LocationThread, after the point is saved and the cookie is
				// set.
				locator.looper.quit();
				// Set inside the lock, so a pending last-known write that takes the lock
				// afterwards sees it and skips.
				locator.done = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Provider and status changes are ignored; only fixes matter.
	 */
	public final void onProviderDisabled(String provider) {
	}

	public final void onProviderEnabled(String provider) {
	}

	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
