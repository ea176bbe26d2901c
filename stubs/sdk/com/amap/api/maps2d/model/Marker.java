// Stand-in for the AMap 2D map SDK's marker placed on the map.
package com.amap.api.maps2d.model;

public class Marker {

	private final LatLng position;

	public Marker(MarkerOptions options) {
		this.position = options.getPosition();
	}

	public LatLng getPosition() {
		return position;
	}
}
