// Stand-in for the outside map/location SDK, written from the app's calls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A flat map with no base imagery: it draws its overlays and places child views on map points.
 * Projection is linear: one screen pixel is 1 << (20 - zoom) micro-degrees on both axes, the view
 * centre shows the map center, x grows with the longitude slot and y grows as the latitude slot
 * falls. Dragging moves the map, a tap goes to the overlays, and with the zoom controls shown
 * their + and - squares (bottom right) zoom, as does a double tap when double-click zooming is on.
 */
public class MapView extends ViewGroup {
	static final int MIN_ZOOM = 3;
	static final int MAX_ZOOM = 20;
	/** Taps closer together than this are two taps, not a double tap. */
	private static final int DOUBLE_TAP_MIN_TIME = 40;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect zoomIn = new Rect();
	private final Rect zoomOut = new Rect();
	private final int touchSlop;
	private final int doubleTapSlop;
	private final float density;
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;
	boolean clickEnabled = true;
	MKMapViewListener listener;
	private boolean showZoomControls;
	private boolean builtInZoomControls;
	private boolean doubleClickZooming;
	private float downX, downY, lastX, lastY;
	private boolean dragging;
	/** Long.MIN_VALUE means no tap to pair with: the gap overflows to negative. */
	private long lastTapTime = Long.MIN_VALUE;
	private float lastTapX, lastTapY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		doubleTapSlop = config.getScaledDoubleTapSlop();
		density = getResources().getDisplayMetrics().density;
		paint.setStrokeWidth(2 * density);
		setWillNotDraw(false);
	}

	/**
	 * Places a child view with its bottom centre on a map point.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		final GeoPoint point;

		/**
		 * The alignment is not read: children always sit bottom-centre on their point.
		 */
		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
		}
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	/**
	 * Overlays are drawn first to last; taps try them last to first.
	 */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void displayZoomControls(boolean show) {
		showZoomControls = show;
		invalidate();
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
		invalidate();
	}

	public void setDoubleClickZooming(boolean on) {
		doubleClickZooming = on;
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Redraws the overlays and moves the child views to their points.
	 */
	public void refresh() {
		invalidate();
		requestLayout();
	}

	public void onResume() {
		refresh();
	}

	private boolean zoomControlsShown() {
		return showZoomControls && builtInZoomControls;
	}

	private long scale() {
		return 1L << (20 - zoom);
	}

	private int screenX(GeoPoint p) {
		return getWidth() / 2 + (int) Math.floorDiv((long) p.getLongitudeE6() - center.getLongitudeE6(), scale());
	}

	private int screenY(GeoPoint p) {
		return getHeight() / 2 - (int) Math.floorDiv((long) p.getLatitudeE6() - center.getLatitudeE6(), scale());
	}

	private GeoPoint pointAt(float x, float y) {
		return new GeoPoint(center.getLatitudeE6() - (int) ((y - getHeight() / 2) * scale()),
				center.getLongitudeE6() + (int) ((x - getWidth() / 2) * scale()));
	}

	/**
	 * Where a marker is drawn: its bottom centre on the point. Null when there is no marker.
	 */
	private Rect markerBounds(GeoPoint p, Drawable marker) {
		if (marker == null) {
			return null;
		}
		int w = marker.getIntrinsicWidth(), h = marker.getIntrinsicHeight();
		int left = screenX(p) - w / 2, bottom = screenY(p);
		return new Rect(left, bottom - h, left + w, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Children without a map point are placed at the top left.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int left = 0, top = 0;
			if (child.getLayoutParams() instanceof LayoutParams) {
				GeoPoint p = ((LayoutParams) child.getLayoutParams()).point;
				left = screenX(p) - w / 2;
				top = screenY(p) - h;
			}
			child.layout(left, top, left + w, top + h);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		int size = (int) (36 * density), margin = size / 4;
		zoomIn.set(w - margin - size, h - margin - 2 * size, w - margin, h - margin - size);
		zoomOut.set(w - margin - size, h - margin - size, w - margin, h - margin);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float x = e.getX(), y = e.getY();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				// The map follows the finger, so the center moves the other way.
				center = new GeoPoint(center.getLatitudeE6() + (int) ((y - lastY) * scale()),
						center.getLongitudeE6() - (int) ((x - lastX) * scale()));
				lastX = x;
				lastY = y;
				refresh();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				if (listener != null) {
					listener.onMapMoveFinish();
				}
			} else {
				tap(x, y, e.getEventTime());
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return true;
	}

	private void tap(float x, float y, long time) {
		int ix = (int) x, iy = (int) y;
		if (zoomControlsShown() && (zoomIn.contains(ix, iy) || zoomOut.contains(ix, iy))) {
			zoomBy(zoomIn.contains(ix, iy) ? 1 : -1);
			return;
		}
		long gap = time - lastTapTime;
		boolean second = gap >= DOUBLE_TAP_MIN_TIME && gap <= ViewConfiguration.getDoubleTapTimeout()
				&& Math.hypot(x - lastTapX, y - lastTapY) <= doubleTapSlop;
		lastTapTime = second ? Long.MIN_VALUE : time;
		lastTapX = x;
		lastTapY = y;
		if (second && doubleClickZooming) {
			zoomBy(1);
			return;
		}
		if (!clickEnabled) {
			return;
		}
		// A copy: a tap handler may change the overlay list.
		List<Overlay> list = new ArrayList<Overlay>(overlays);
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i) instanceof ItemizedOverlay) {
				ItemizedOverlay<?> o = (ItemizedOverlay<?>) list.get(i);
				for (int j = o.size() - 1; j >= 0; j--) {
					Rect r = markerBounds(o.getItem(j).getPoint(), o.markerOf(j));
					if (r != null && r.contains(ix, iy)) {
						o.onTap(j);
						return;
					}
				}
			}
		}
		GeoPoint p = pointAt(x, y);
		for (Overlay o : list) {
			if (o instanceof ItemizedOverlay) {
				((ItemizedOverlay<?>) o).onTap(p, this);
			}
		}
	}

	/**
	 * A zoom by the user ends like a drag: the listener hears that the move has finished.
	 */
	private void zoomBy(int step) {
		int old = zoom;
		controller.setZoom(zoom + step);
		if (zoom != old && listener != null) {
			listener.onMapMoveFinish();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay o : overlays) {
			if (o instanceof ItemizedOverlay) {
				ItemizedOverlay<?> items = (ItemizedOverlay<?>) o;
				for (int i = 0; i < items.size(); i++) {
					Drawable marker = items.markerOf(i);
					Rect r = markerBounds(items.getItem(i).getPoint(), marker);
					if (r != null) {
						marker.setBounds(r);
						marker.draw(canvas);
					}
				}
			} else if (o instanceof MyLocationOverlay && ((MyLocationOverlay) o).data != null) {
				drawLocation(canvas, (MyLocationOverlay) o);
			}
		}
		if (zoomControlsShown()) {
			drawButton(canvas, zoomIn, "+");
			drawButton(canvas, zoomOut, "-");
		}
	}

	private void drawLocation(Canvas canvas, MyLocationOverlay overlay) {
		LocationData d = overlay.data;
		GeoPoint p = new GeoPoint((int) (d.latitude * 1E6), (int) (d.longitude * 1E6));
		float x = screenX(p), y = screenY(p), radius = 5 * density;
		paint.setColor(Color.BLUE);
		canvas.drawCircle(x, y, radius, paint);
		if (overlay.compass) {
			double heading = Math.toRadians(d.direction);
			canvas.drawLine(x, y, x + (float) (3 * radius * Math.sin(heading)),
					y - (float) (3 * radius * Math.cos(heading)), paint);
		}
	}

	private void drawButton(Canvas canvas, Rect r, String label) {
		paint.setColor(Color.WHITE);
		canvas.drawRect(r, paint);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(r.height() * 0.6f);
		canvas.drawText(label, r.centerX(), r.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
	}
}
