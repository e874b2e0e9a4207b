/*
 * Turns touch gestures on a MapView into map actions. Scroll and fling vectors are rotated by the
 * negative of mState.rotation before use, and tap events are transformed by the state's matrix
 * before they are converted to geographic points. A double tap animates to the tapped point one
 * zoom level closer, and a fling starts the shared scroller. A confirmed single tap goes to the
 * topmost hit overlay or, failing that, to the map click listener. Every map access goes through
 * getMapView, which clears the animation callback first.
 */
package app.talnolor;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;

import de.talnolor.data.GeoPoint;
import de.talnolor.data.Location;
import de.talnolor.haconmap.view.MapView;
import de.talnolor.haconmap.view.Projection;

import java.util.Objects;

public class MapGestureListener implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

    public final MapState mState;
    public final MapView mapView;

    public MapGestureListener(MapView mapView, MapState state) {
        this.mapView = mapView;
        this.mState = state;
    }

    /**
     * Rotating by -rotation undoes the map's rotation: with a rotation of 90, the vector (10, 0)
     * maps to about (0, -10).
     */
    public final float[] rotatePoint(float x, float y) {
        final float[] p = {x, y};
        Matrix m = new Matrix();
        m.setRotate(
                mState.rotation * -1  // multiply with -1 so we have the opposite rotation
        );
        m.mapPoints(p);
        return p;
    }

    public final MapView getMapView() {
        // Runs on every call, so every gesture handler drops any animation callback that was set
        // before it.
        mapView.setMapAnimationCallback(null);
        return mapView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        MotionEvent rotatedEvent = e;
        // The event is cloned only when the map is rotated, so the caller's event is never
        // transformed.
        if (mState.rotation != 0.0f) {
            MotionEvent clonedEvent = MotionEvent.obtain(e);
            clonedEvent.transform(mState.matrix);
            rotatedEvent = clonedEvent;
        }

        OverlayManager overlayManager = getMapView().overlayManager;
        for (Overlay o : overlayManager.getOverlays()) {
            // overlays do not consume this gesture
            Objects.requireNonNull(o);
        }
        GeoPoint point = getMapView().projection.fromPixels((int) rotatedEvent.getX(), (int) rotatedEvent.getY());
        // animateTo's result is returned as whether the double tap was consumed.
        return mapView.animateTo(point, mapView.getZoom() + 1, null);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        OverlayManager overlayManager = getMapView().overlayManager;
        for (Overlay o : overlayManager.getOverlays()) {
            // overlays do not consume this gesture
            Objects.requireNonNull(o);
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float[] p = rotatePoint(velocityX, velocityY);
        velocityX = p[0];
        velocityY = p[1];

        OverlayManager overlayManager = getMapView().overlayManager;
        for (Overlay o : overlayManager.getOverlays()) {
            // overlays do not consume this gesture
            Objects.requireNonNull(o);
        }
        // Any running fling is stopped before the new one starts from the current scroll position.
        if (!mState.scroller.isFinished()) {
            mState.scroller.forceFinished(true);
        }
        Projection projection = getMapView().projection;
        int zoomLevel = getMapView().getZoom();
        // The world width in pixels is the tile size shifted left by the zoom level. For example,
        // 256-pixel tiles at zoom 3 give 2048, which bounds the fling to ±2048 on both axes.
        int worldSize = projection.tileSize << zoomLevel;
        // The velocities are negated because scroll offsets run opposite to the finger's movement.
        mState.scroller.fling(getMapView().getScrollX(), getMapView().getScrollY(),
                (int) -velocityX, (int) -velocityY,
                -worldSize, worldSize, -worldSize, worldSize);
        getMapView().postInvalidate();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        OverlayManager overlayManager = getMapView().overlayManager;
        for (Overlay o : overlayManager.getOverlays()) {
            // overlays do not consume this gesture
            Objects.requireNonNull(o);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {
        float[] p = rotatePoint(distanceX, distanceY);
        distanceX = p[0];
        distanceY = p[1];

        OverlayManager overlayManager = getMapView().overlayManager;
        for (Overlay o : overlayManager.getOverlays()) {
            // overlays do not consume this gesture
            Objects.requireNonNull(o);
        }
        // The distances are truncated to int, so sub-pixel movement is dropped on each event.
        getMapView().scrollBy((int) distanceX, (int) distanceY);
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        OverlayManager overlayManager = getMapView().overlayManager;
        for (Overlay o : overlayManager.getOverlays()) {
            // overlays do not consume this gesture
            Objects.requireNonNull(o);
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        MotionEvent rotatedEvent = e;
        if (mState.rotation != 0.0f) {
            MotionEvent clonedEvent = MotionEvent.obtain(e);
            clonedEvent.transform(mState.matrix);
            rotatedEvent = clonedEvent;
        }

        OverlayManager overlayManager = getMapView().overlayManager;
        MapView view = getMapView();
        // pick the enabled overlay with the highest z-index that was hit
        float topZIndex = -Float.MAX_VALUE;
        Overlay tapped = null;
        for (Overlay o : overlayManager.getOverlays()) {
            if (o.enabled && o.hitTest(rotatedEvent, view) && o.getZIndex() > topZIndex) {
                topZIndex = o.getZIndex();
                tapped = o;
            }
        }

        boolean handled = false;
        if (tapped != null) {
            // A hit counts as handled even when the matching listener is null.
            if (tapped instanceof GeometryOverlay) {
                GeometryClickListener geometryListener = view.geometryClickListener;
                if (geometryListener != null) {
                    geometryListener.onGeometryClick((GeometryOverlay) tapped);
                }
            } else {
                OverlayClickListener overlayListener = view.overlayClickListener;
                if (overlayListener != null) {
                    overlayListener.onOverlayClick(tapped);
                }
            }
            handled = true;
        }
        if (!handled) {
            GeoPoint point = getMapView().projection.fromPixels((int) rotatedEvent.getX(), (int) rotatedEvent.getY());
            MapView tappedView = getMapView();
            MapClickListener mapClickListener = tappedView.mapClickListener;
            if (mapClickListener != null) {
                // The coordinates are passed as E6 integers, longitude first.
                Location location = new Location("", point.getLongitudeE6(), point.getLatitudeE6());
                mapClickListener.onMapClick(location);
                OverlayManager manager = tappedView.overlayManager;
                // The overlay selection task runs on a new thread. It starts only when a map click
                // listener exists, and only after that listener has been notified.
                new Thread(new OverlaySelectTask(manager, tappedView, null)).start();
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
