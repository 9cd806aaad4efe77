/*
 * Runnable that, when run, calls GeoLocator.lastKnownLocation with the locator it was built with,
 * so the read can be handed to another thread.
 */
package com.brinetec.android.plugin.location;

/**
 * <p>
 * ClassName: LastLocationTask.java<br>
 * Package: com.brinetec.android.plugin.location<br>
 * 读取上次位置的任务
 * </p>
 */
final class LastLocationTask implements Runnable {
	final GeoLocator locator;

	LastLocationTask(GeoLocator locator) {
		this.locator = locator;
	}

	public final void run() {
		GeoLocator.lastKnownLocation(locator);
	}
}
