/*
 * Finds the device position in two ways at once and publishes whichever result is allowed to land.
 * startLocating runs a LocationThread, which registers live network and GPS listeners, and also
 * starts LastLocationTask on a second thread. Each published fix goes to the static
 * cachedLocation, to a WebView cookie for PluginConfig.getCookieUrl(), and to preferences as
 * latitude and longitude strings. lastKnownLocation and LocationUpdateListener both publish while
 * holding the GeoLocator.class lock, and the done flag keeps a stale last-known fix from replacing
 * a live one.
 */
package com.brinetec.android.plugin.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.brinetec.android.plugin.util.PreferenceUtil;

/**
 * <p>
 * ClassName: GeoLocator.java<br>
 * Package: com.brinetec.android.plugin.location<br>
 * </p>
 * 获取地理位置
 */
public final class GeoLocator {
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 位置管理器
	 */
	LocationManager locationManager;

	/**
	 * 线程
	 */
	private Thread thread;
	/**
	 * Set by LocationThread only when the matching provider is enabled, and cleared by
	 * LocationUpdateListener on the first fix.
	 */
	LocationListener networkListener;
	LocationListener gpsListener;
	/**
	 * The LocationThread's own looper; update callbacks run on it, and quitting it ends that
	 * thread.
	 */
	Looper looper;
	/**
	 * Set to true, under the class lock, after a live fix is published; lastKnownLocation checks
	 * it before writing.
	 */
	boolean done;
	/**
	 * 坐标信息缓存
	 */
	static volatile GeoPoint  cachedLocation;
	/**
	 * Poll counter for lastKnownLocation; it is never reset, so once it reaches 1000 a later call
	 * on the same locator does not poll at all.
	 */
	int waitCount;

	public GeoLocator(Context context) {
		this.context = context;
		// Must run before setLocationCookie, because CookieSyncManager.getInstance() throws if no
		// instance has been created.
		CookieSyncManager.createInstance(context);
		// 获取通用位置管理器
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * 获取缓存信息
	 * 
	 * @return 缓存的坐标
	 */
	public static GeoPoint getCachedLocation() {
		// May return null if no fix has arrived yet.
		return cachedLocation;
	}

	/**
	 * 设置位置 Cookie
	 * 
	 * @param location
	 */
	public static void setLocationCookie(String location) {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Stores a single name=value pair for the configured URL; the value is passed in already
		// encoded.
		cookieManager.setCookie(PluginConfig.getCookieUrl(), "PPI_location=" + location);
		// Flushes the cookie store so the new value is persisted.
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * 保存坐标到缓存
	 * 
	 * @param location
	 */
	final void saveLocation(GeoPoint location) {
		// Coordinates are kept as decimal strings, for example 31.23 becomes "31.23".
		PreferenceUtil.putString(context, PluginConfig.getPrefsName(), "brinetecLat", String.valueOf(location.latitude));
		PreferenceUtil.putString(context, PluginConfig.getPrefsName(), "brinetecLon", String.valueOf(location.longitude));
	}

	/**
	 * 读取上次位置
	 * 
	 * @param locator
	 */
	static void lastKnownLocation(GeoLocator locator) {
		Criteria cri = new Criteria();
		cri.setAccuracy(Criteria.ACCURACY_FINE);
		cri.setAltitudeRequired(false);
		cri.setBearingRequired(false);
		cri.setCostAllowed(true);
		cri.setPowerRequirement(Criteria.POWER_LOW);
		// With enabledOnly set to true, this returns null when no matching provider is enabled.
		String provider = locator.locationManager.getBestProvider(cri, true);
		// GPS wins whenever it is enabled, whatever the criteria picked, and is also the fallback
		// when no provider was found.
		if ((provider == null) || locator.isGpsEnabled()) {
			provider = LocationManager.GPS_PROVIDER;
		}
		Location loc = null;
		// Polls every 10 ms until a fix appears or 1000 attempts have been made, which is about
		// ten seconds of sleeping at most.
		while ((loc == null) && (locator.waitCount < 1000)) {
			loc = locator.locationManager.getLastKnownLocation(provider);
			locator.waitCount += 1;
			try {
				Thread.sleep(10L);
			} catch (InterruptedException e) {
				// An interrupt does not end the loop; polling goes on.
				e.printStackTrace();
			}
		}
		// 与定位监听同锁：实时坐标到达后不再被上次位置覆盖
		synchronized (GeoLocator.class) {
			// Skipped if polling found nothing, or if a live listener has already published and
			// set done.
			if ((loc != null) && !locator.done) {
				GeoPoint point = new GeoPoint();
				point.longitude = loc.getLongitude();
				point.latitude = loc.getLatitude();
				cachedLocation = point;
				// Longitude comes first, for example "121.47,31.23", before encoding.
				setLocationCookie(PluginConfig.encode(cachedLocation.longitude + "," + cachedLocation.latitude));
				locator.saveLocation(cachedLocation);
			}
		}
	}

	/**
	 * GPS是否可用
	 * 
	 * @return boolean
	 */
	final boolean isGpsEnabled() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 开始定位
	 */
	public final void startLocating() {
		// The live-update thread starts first and the last-known task second; both then run
		// concurrently.
		thread = new LocationThread(this);
		thread.start();
		new Thread(new LastLocationTask(this)).start();
	}
}
