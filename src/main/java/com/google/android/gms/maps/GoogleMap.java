package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for play-services-maps' GoogleMap (not served; no map is drawn): its my-location layer
 * switch and a Web Mercator camera at {@code target}/{@code zoom} over a view of the given size.
 */
public class GoogleMap {
    private boolean myLocationEnabled;
    public LatLng target = new LatLng(0, 0);
    public float zoom;
    public int width;
    public int height;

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
