/*
 * Filled through setters only: ring gives the circle that is searched and maxLoc the most places
 * wanted. Unset fields stay null.
 */
package de.talnolor.hci.model;

/** LocGeoPos: places around a point. */
public class HCIServiceRequest_LocGeoPos extends HCIServiceRequest {
    private HCIGeoRing ring;
    private Integer maxLoc;

    public void setRing(HCIGeoRing ring) {
        this.ring = ring;
    }

    public void setMaxLoc(Integer maxLoc) {
        this.maxLoc = maxLoc;
    }
}
