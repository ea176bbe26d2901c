// Stand-in for the AMap 2D map SDK's camera move.
package com.amap.api.maps2d;

public class CameraUpdate {

	CameraUpdate() {
	}
}
