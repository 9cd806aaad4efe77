package com.brinetec.android.plugin.location;

/**
 * <p>
 * ClassName: GeoPoint.java<br>
 * Package: com.brinetec.android.plugin.location<br>
 * </p>
 * 坐标点
 */
public final class GeoPoint {
	/**
	 * 纬度
	 */
	public double latitude;
	/**
	 * 经度
	 */
	public double longitude;
}
