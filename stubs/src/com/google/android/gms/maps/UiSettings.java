// Stand-in for Google Maps' UiSettings (play-services-maps): takes the setting and keeps nothing.
package com.google.android.gms.maps;

public class UiSettings {

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
