// Stand-in for Google Maps' CameraUpdate (play-services-maps): the camera move as it was asked for,
// either a zoom or bounds and padding.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdate {

	public final float zoom;
	public final LatLngBounds bounds;
	public final int padding;

	CameraUpdate(float zoom, LatLngBounds bounds, int padding) {
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}
}
