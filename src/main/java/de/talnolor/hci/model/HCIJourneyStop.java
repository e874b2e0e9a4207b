package de.talnolor.hci.model;

/** A stop of a trip: its place and its arrival and departure times (HHmmss after the trip's day; absent at the ends). */
public class HCIJourneyStop {
    private HCILocation loc;
    private String aTimeS;
    private String dTimeS;

    public HCILocation getLoc() {
        return loc;
    }

    public String getATimeS() {
        return aTimeS;
    }

    public String getDTimeS() {
        return dTimeS;
    }
}
