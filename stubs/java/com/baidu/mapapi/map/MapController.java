// Stand-in for the outside map/location SDK, written from the app's calls.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Moves and zooms a {@link MapView}; get one from {@link MapView#getController()}.
 */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Levels outside {@link MapView#MIN_ZOOM}..{@link MapView#MAX_ZOOM} are clamped.
	 */
	public void setZoom(int zoom) {
		mapView.zoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoom));
		mapView.refresh();
	}

	/**
	 * Jumps to the point; the registered listener then hears that the move has finished.
	 */
	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.refresh();
		if (mapView.listener != null) {
			mapView.listener.onMapAnimationFinish();
		}
	}

	/**
	 * With clicks off, taps on the map reach no overlay.
	 */
	public void enableClick(boolean enabled) {
		mapView.clickEnabled = enabled;
	}
}
