// Stand-in for the outside map/location SDK, written from the app's calls.
package com.baidu.mapapi.map;

/**
 * Shows the device position as a dot; with the compass on, a short line points along the heading.
 */
public class MyLocationOverlay extends Overlay {
	private final MapView mapView;
	LocationData data;
	boolean compass;

	public MyLocationOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * The data object is kept, not copied: later changes to it show at the next redraw.
	 */
	public void setData(LocationData data) {
		this.data = data;
		mapView.invalidate();
	}

	public void enableCompass() {
		compass = true;
		mapView.invalidate();
	}
}
