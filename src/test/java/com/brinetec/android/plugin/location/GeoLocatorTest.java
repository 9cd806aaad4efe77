/*
 * Robolectric tests of the location plugin as MainActivity starts it. Each test resets
 * GeoLocator's static cache and builds a fresh activity whose LocationManager shadow can feed
 * fixes. The location must then reach three places: the static cache, the "brinetec_location"
 * SharedPreferences, and the game site's cookie. It may come from a simulated update or from a
 * last known location set before setup.
 */
package com.brinetec.android.plugin.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.CookieManager;

import com.example.ptonenine.MainActivity;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

/** 定位插件：应用启动后取得第一个坐标，缓存、保存并写入 Cookie */
@RunWith(RobolectricTestRunner.class)
public class GeoLocatorTest {
	ActivityController<MainActivity> controller;
	ShadowLocationManager locations;

	@Before
	public void build() {
		// The cache is static and outlives a test, so without this reset a later test could pass
		// on a location kept by an earlier one.
		GeoLocator.cachedLocation = null;
		controller = Robolectric.buildActivity(MainActivity.class);
		locations = shadowOf(controller.get().getSystemService(LocationManager.class));
	}

	/**
	 * Polls up to 500 times with 10 ms sleeps, so about 5 seconds at most, then asserts once more
	 * so a timeout fails the test instead of passing silently.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	static Location location(double lat, double lon) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		loc.setTime(System.currentTimeMillis());
		return loc;
	}

	/**
	 * Waits for both the saved longitude and the cookie because the writes finish asynchronously.
	 * Reading either one sooner could give null.
	 */
	void assertKept(String lat, String lon) throws InterruptedException {
		SharedPreferences prefs = controller.get().getSharedPreferences("brinetec_location", 0);
		waitFor(() -> prefs.getString("brinetecLon", null) != null
				&& CookieManager.getInstance().getCookie("http://h5.gamesite.example/") != null);
		assertEquals(Double.parseDouble(lat), GeoLocator.getCachedLocation().latitude, 0);
		assertEquals(Double.parseDouble(lon), GeoLocator.getCachedLocation().longitude, 0);
		assertEquals(lat, prefs.getString("brinetecLat", null));
		assertEquals(lon, prefs.getString("brinetecLon", null));
		// The cookie value is longitude first, then latitude, joined by a URL-encoded comma; for
		// 39.9/116.4 it must be "PPI_location=116.4%2C39.9".
		assertEquals("PPI_location=" + lon + "%2C" + lat, CookieManager.getInstance().getCookie("http://h5.gamesite.example/"));
	}

	@Test
	public void startKeepsFirstFixAndStopsUpdates() throws Exception {
		controller.setup();
		// Simulating before the locator registers its listener would deliver the fix to nobody.
		waitFor(() -> !locations.getLocationUpdateListeners().isEmpty());
		locations.simulateLocation(location(39.9, 116.4));
		assertKept("39.9", "116.4");
		// After the first fix is kept, every update listener must be removed.
		waitFor(() -> locations.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void startKeepsLastKnownLocation() throws Exception {
		// Set before setup so the start-up read of the last known location finds it without any
		// update being simulated.
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(31.2, 121.5));
		controller.setup();
		assertKept("31.2", "121.5");
	}
}
