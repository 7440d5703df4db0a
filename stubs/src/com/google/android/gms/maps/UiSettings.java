// Stand-in for Google Maps' UiSettings (play-services-maps): keeps the setting it is given.
package com.google.android.gms.maps;

public class UiSettings {

	public boolean zoomControlsEnabled = false;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
