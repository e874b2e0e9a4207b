package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for play-services-maps' GoogleMap (not served; no map is drawn): its my-location layer
 * switch, the markers and circles on it, and a Web Mercator camera at {@code target}/{@code zoom} over a view of the given size.
 */
public class GoogleMap {
    private boolean myLocationEnabled;
    public LatLng target = new LatLng(0, 0);
    public float zoom;
    public int width;
    public int height;

    public final List<Marker> markers = new ArrayList<>();
    public final List<Circle> circles = new ArrayList<>();

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, m -> { markers.remove(m); return kotlin.Unit.INSTANCE; });
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, c -> { circles.remove(c); return kotlin.Unit.INSTANCE; });
        circles.add(circle);
        return circle;
    }

    /** Told when a camera animation ends or is cancelled. */
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /** Moves the camera as {@code update} says; no frames are drawn, so the animation ends at once. */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        if (update.target != null) target = update.target;
        if (update.zoom != null) zoom = update.zoom;
        if (callback != null) callback.onFinish();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** The view pixel of {@code point}. */
    public Point toScreenLocation(LatLng point) {
        double world = 256 * Math.pow(2, zoom);
        return new Point((int) Math.round((x(point) - x(target)) * world) + width / 2,
                (int) Math.round((y(point) - y(target)) * world) + height / 2);
    }

    private static double x(LatLng p) {
        return p.longitude / 360 + 0.5;
    }

    private static double y(LatLng p) {
        double lat = Math.toRadians(p.latitude);
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI);
    }
}
