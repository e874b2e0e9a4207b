package app.talnolor;

import de.talnolor.data.GeoPoint;
import de.talnolor.data.Location;

import java.util.List;

/**
 * What a {@link LocationProvider} is asked for: places matching a location's name, places around a
 * point (type 2), or places in a map area (bounding box). Java fields, since callers assign them
 * directly and Kotlin callers read the corners after a null check.
 */
public class LocationQuery {
    public Location location;
    public int type;
    public GeoPoint geoPoint;
    /** Search radius in metres; null leaves it to the server. */
    public Integer accuracy;
    /** At most this many results; -1 leaves it to the server. */
    public int maxResults = -1;
    public boolean strictMode;
    public GeoPoint boundingBoxMin;
    public GeoPoint boundingBoxMax;
    public int zoomLevel;
    public List<String> layers;
    /** A scanned code's location type and its content in Base64, for a lookup of the location it names. */
    public String codeType;
    public String codeData;
}
