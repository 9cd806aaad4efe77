/*
 * Runs a dedicated Looper thread that receives location updates. It publishes its looper to the
 * locator and registers one LocationUpdateListener for each enabled provider, network and GPS. It
 * then blocks in Looper.loop until a listener quits the looper. If neither provider is enabled, it
 * returns straight away.
 */
package com.brinetec.android.plugin.location;

import android.location.LocationManager;
import android.os.Looper;

/**
 * <p>
 * ClassName: LocationThread.java<br>
 * Package: com.brinetec.android.plugin.location<br>
 * 定位线程
 * </p>
 */

final class LocationThread extends Thread {
    final GeoLocator locator;

	LocationThread(GeoLocator locator){
		this.locator = locator;
	}
    
    public final void run() {
        // prepare must come before myLooper(), which returns null on a thread without a looper.
        // The looper is shared so the listener can quit it.
        Looper.prepare();
        locator.looper = Looper.myLooper();
        // The default of 1000 ms stays in place when LbsTime is missing or not an integer, since
        // parseInt throws and the exception is swallowed. For example, "5000" gives a 5-second
        // minimum interval.
        int lbsTime = 1000;
        try {
            lbsTime = Integer.parseInt(PluginConfig.getConfig("LbsTime"));
        } catch (Exception e) {
        }
        
        if (locator.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locator.networkListener = new  LocationUpdateListener(locator);
            // Updates are requested with a minimum time of lbsTime ms and a minimum distance of 1
            // metre, and are delivered on this thread's looper.
            locator.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, lbsTime, 1.0f, locator.networkListener, locator.looper);
        }
        if (locator.isGpsEnabled()) {
			locator.gpsListener = new LocationUpdateListener(locator);
            locator.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, lbsTime, 1.0f, locator.gpsListener, locator.looper);
        }
        
        // 没有可用的定位源时不进入循环，线程结束
        if (locator.networkListener != null || locator.gpsListener != null) {
            // Blocks until LocationUpdateListener calls looper.quit(); run then returns and the
            // thread ends.
            Looper.loop();
        }
    }
}
