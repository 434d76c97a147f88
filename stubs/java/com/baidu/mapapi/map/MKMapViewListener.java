// Stand-in for the outside map/location SDK, written from the app's calls.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * Map events, registered through {@link MapView#regMapViewListener}.
 */
public interface MKMapViewListener {
	/** The user finished dragging or zooming the map. */
	void onMapMoveFinish();

	/** The map reached a center set through {@link MapController#setCenter}. */
	void onMapAnimationFinish();

	void onClickMapPoi(MapPoi poi);

	void onGetCurrentMap(Bitmap bitmap);
}
