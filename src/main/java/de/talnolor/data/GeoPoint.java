package de.talnolor.data;

import java.io.Serializable;

/**
 * A point in microdegrees. Java so that Kotlin callers can use both getLatitudeE6() and the
 * latitudeE6 property form.
 */
public class GeoPoint implements Serializable {
    private final int latitudeE6;
    private final int longitudeE6;

    public GeoPoint(double latitude, double longitude) {
        this.latitudeE6 = (int) Math.round(latitude * 1e6);
        this.longitudeE6 = (int) Math.round(longitude * 1e6);
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }
}
