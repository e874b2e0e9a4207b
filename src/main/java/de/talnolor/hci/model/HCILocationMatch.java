package de.talnolor.hci.model;

import java.util.List;

/** The places a LocMatch found. */
public class HCILocationMatch {
    private List<HCILocation> locL;

    public List<HCILocation> getLocL() {
        return locL;
    }
}
