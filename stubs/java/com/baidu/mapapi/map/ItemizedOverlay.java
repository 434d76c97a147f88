// Stand-in for the outside map/location SDK, written from the app's calls.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of markers drawn by {@link MapView}. Each item is drawn with its own marker when it has
 * one, else with the default marker, bottom-centre on the item's point.
 */
public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final List<Item> items = new ArrayList<Item>();
	private final Drawable defaultMarker;
	private final MapView mapView;

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
		this.mapView = mapView;
	}

	/**
	 * Appends copies of the references in the list; the list itself is not kept.
	 */
	public void addItem(List<Item> list) {
		items.addAll(list);
		changed();
	}

	public void addItem(Item item) {
		items.add(item);
		changed();
	}

	public boolean removeItem(Item item) {
		boolean removed = items.remove(item);
		changed();
		return removed;
	}

	public void removeAll() {
		items.clear();
		changed();
	}

	public Item getItem(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	/**
	 * Called by the map when the marker of item index was tapped. Returns whether it was handled.
	 */
	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * Called by the map for a tap that hit no marker. Returns whether it was handled.
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

	Drawable markerOf(int index) {
		Drawable own = items.get(index).getMarker();
		return own != null ? own : defaultMarker;
	}

	private void changed() {
		if (mapView != null) {
			mapView.invalidate();
		}
	}
}
