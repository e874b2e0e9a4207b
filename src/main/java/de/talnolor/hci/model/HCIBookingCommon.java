package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/** Booking data shared by the groups: the fare entities (places and zones). */
public class HCIBookingCommon {
    private List<HCIFareEntity> fel = new ArrayList<>();

    public List<HCIFareEntity> getFel() {
        return fel;
    }
}
