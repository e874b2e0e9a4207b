package de.talnolor.hci.model;

import java.util.List;

/** The result of a LocGeoPos: places in distance order. */
public class HCIServiceResult_LocGeoPos extends HCIServiceResult {
    private List<HCILocation> locL;

    public List<HCILocation> getLocL() {
        return locL;
    }

    public void setLocL(List<HCILocation> locL) {
        this.locL = locL;
    }
}
