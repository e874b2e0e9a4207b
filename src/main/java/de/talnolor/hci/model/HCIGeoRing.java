package de.talnolor.hci.model;

/** A circle: centre and radius in metres. */
public class HCIGeoRing {
    private HCICoord cCrd;
    private Integer maxDist;

    public HCICoord getCCrd() {
        return cCrd;
    }

    public void setCCrd(HCICoord cCrd) {
        this.cCrd = cCrd;
    }

    public Integer getMaxDist() {
        return maxDist;
    }

    public void setMaxDist(Integer maxDist) {
        this.maxDist = maxDist;
    }
}
