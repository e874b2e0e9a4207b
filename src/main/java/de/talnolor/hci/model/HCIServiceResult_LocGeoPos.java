package de.talnolor.hci.model;

import java.util.List;

/** The result of a LocGeoPos: places in distance order. */
public class HCIServiceResult_LocGeoPos extends HCIServiceResult {
    private List<HCILocation> locL;

    public List<HCILocation> getLocL() {
        return locL;
    }
}
