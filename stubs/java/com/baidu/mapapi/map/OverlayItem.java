// Stand-in for the outside map/location SDK, written from the app's calls.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * One marker of an {@link ItemizedOverlay}. This map shows no labels, so the title and snippet
 * are not kept.
 */
public class OverlayItem {
	private final GeoPoint point;
	private Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}

	/**
	 * Overrides the overlay's default marker for this item.
	 */
	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	/**
	 * The item's own marker, or null when the overlay's default marker is used.
	 */
	public Drawable getMarker() {
		return marker;
	}
}
