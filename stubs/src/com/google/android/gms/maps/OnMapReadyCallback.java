// Stand-in for Google Maps' OnMapReadyCallback (play-services-maps): the map renderer needs Google Play
// services on the device, so the app's maps run on a plain stand-in that keeps what it is given.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

	void onMapReady(GoogleMap map);
}
