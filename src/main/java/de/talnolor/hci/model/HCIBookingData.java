package de.talnolor.hci.model;

/** The booking data of a tariff result: the booking object groups, the fare entities they index and the fare version. */
public class HCIBookingData {
    private HCIBookingObjGroup bog;
    private HCIBookingCommon common;
    private String fv;

    public HCIBookingObjGroup getBog() {
        return bog;
    }

    public HCIBookingCommon getCommon() {
        return common;
    }

    public String getFv() {
        return fv;
    }
}
