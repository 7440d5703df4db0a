// Stand-in for Google Maps' GoogleMap (play-services-maps): the map renderer needs Google Play services
// on the device. This map draws nothing; it keeps the markers, polylines and camera moves it is given
// (cleared by clear()), and the view of the info window shown last, made by the InfoWindowAdapter.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface InfoWindowAdapter {

		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public final List<Marker> markers = new ArrayList<Marker>();
	public final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	public final List<CameraUpdate> cameraMoves = new ArrayList<CameraUpdate>();
	public View infoWindow = null;

	private final UiSettings uiSettings = new UiSettings();
	private InfoWindowAdapter infoWindowAdapter = null;

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
		infoWindow = null;
	}

	public void moveCamera(CameraUpdate update) {
		cameraMoves.add(update);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	// the map's part of Marker.showInfoWindow: the adapter's own window, else its contents
	public void showInfoWindow(Marker marker) {
		if (infoWindowAdapter != null) {
			View view = infoWindowAdapter.getInfoWindow(marker);
			infoWindow = view != null ? view : infoWindowAdapter.getInfoContents(marker);
		}
	}
}
