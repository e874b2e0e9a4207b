package de.talnolor.hci.model;

import java.util.Collections;
import java.util.List;

/**
 * A tile layer of the map: its URL template (with {s} for a subdomain), subdomains, icon (index
 * into the common icons, -1 for none), label, attribution, opacity, zoom range and areas.
 */
public class HCIMapLayer {
    private String id;
    private String url;
    private List<String> subd;
    private int icoX = -1;
    private String lbl;
    private String attrb;
    private Integer opacity;
    private Integer zoomMin;
    private Integer zoomMax;
    private HCIGeoRect initBBox;
    private HCIGeoRect extent;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getSubd() {
        return subd != null ? subd : Collections.emptyList();
    }

    public int getIcoX() {
        return icoX;
    }

    public String getLbl() {
        return lbl;
    }

    public String getAttrb() {
        return attrb;
    }

    public Integer getOpacity() {
        return opacity;
    }

    public Integer getZoomMin() {
        return zoomMin;
    }

    public Integer getZoomMax() {
        return zoomMax;
    }

    public HCIGeoRect getInitBBox() {
        return initBBox;
    }

    public HCIGeoRect getExtent() {
        return extent;
    }
}
