/*
 * Converts a WGS-84 position to BD-09 in two steps. Inside a rough longitude/latitude box it first
 * adds the GCJ-02 offset: transformLat and transformLon give that offset in metres, and the
 * ellipsoid's curvature radii turn it into degrees. The BD-09 step then perturbs the result in
 * polar form and shifts it.
 */
package my.fun.cam.liveview_0;

// coordinate conversion for the maps of mainland China: GPS (WGS-84) to Baidu (BD-09), through the
// national GCJ-02 offset, which applies only inside China
public class GPSUtil {

	private static final double pi = 3.1415926535897932384626;
	private static final double x_pi = pi * 3000.0 / 180.0;
	// Krasovsky 1940 ellipsoid
	private static final double a = 6378245.0;
	private static final double ee = 0.00669342162296594323;

	// {latitude, longitude} in BD-09
	public static double[] gps84_To_bd09(double lat, double lon) {
		double gcjLat = lat;
		double gcjLon = lon;
		// Outside this box the GCJ-02 step is skipped: for lat 50, lon 10 (lon is below 72.004),
		// gcjLat and gcjLon stay 50 and 10.
		if (lon >= 72.004 && lon <= 137.8347 && lat >= 0.8293 && lat <= 55.8271) {
			double dLat = transformLat(lon - 105.0, lat - 35.0);
			double dLon = transformLon(lon - 105.0, lat - 35.0);
			double radLat = lat / 180.0 * pi;
			double magic = Math.sin(radLat);
			magic = 1 - ee * magic * magic;
			double sqrtMagic = Math.sqrt(magic);
			// Divides metres by the metres per degree of latitude, M·pi/180, where M =
			// a(1−ee)/(1−ee·sin²)^1.5 is the meridian radius; the longitude line uses the parallel
			// radius a/sqrtMagic·cos(lat) instead.
			gcjLat = lat + (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
			gcjLon = lon + (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
		}
		double z = Math.sqrt(gcjLon * gcjLon + gcjLat * gcjLat) + 0.00002 * Math.sin(gcjLat * x_pi);
		double theta = Math.atan2(gcjLat, gcjLon) + 0.000003 * Math.cos(gcjLon * x_pi);
		// Because theta comes from atan2(lat, lon), sin gives latitude and cos gives longitude, so
		// the array is {lat, lon}.
		return new double[] { z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065 };
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
		return ret;
	}
}
