// Stand-in for the AMap 2D map SDK's marker icon.
package com.amap.api.maps2d.model;

public class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
