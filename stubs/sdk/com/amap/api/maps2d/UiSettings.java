// Stand-in for the AMap 2D map SDK's map UI settings (nothing is drawn, so they change nothing).
package com.amap.api.maps2d;

public class UiSettings {

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
